package com.dalratix.android.infosound.service;

/**
 * Always code 2. toString requires detail to be non-null.
 */
public final class ErrorServiceState extends ServiceState {
    final ServiceDetail errorInfo;

    public ErrorServiceState(ServiceDetail detail)
    {
      super(2);
      errorInfo = detail;
    }

    @Override
    public final String toString()
    {
      return super.toString() + "{" + errorInfo.label + " / " + errorInfo.value + "}";
    }
  }
