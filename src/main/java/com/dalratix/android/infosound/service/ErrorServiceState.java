/*
 * Service state with code 2 that carries a RecordingSetting; toString appends that setting's key
 * and active flag.
 */
package com.dalratix.android.infosound.service;

public final class ErrorServiceState extends ServiceState {
    final RecordingSetting errorInfo;

    public ErrorServiceState(RecordingSetting detail)
    {
      super(2);
      errorInfo = detail;
    }

    @Override
    public final String toString()
    {
      return super.toString() + "{" + errorInfo.key + " / " + errorInfo.active + "}";
    }
  }
