/*
 * Failure kinds passed to RequestListener; RequestTask chooses one from the exception type a
 * request throws.
 */
package com.dalratix.android.infosound.service.http;

public enum RequestErrorCode
{
  ERROR_CODE_CONNECTION_TIME_OUT,  ERROR_CODE_CONNECTION_FAILURE_JSON,  ERROR_CODE_CONNECTION_INTERRUPTION,  ERROR_CODE_CONNECTION_PROTOCOL,  ERROR_CODE_CONNECTION_UNKNOWN_HOST,  ERROR_CODE_CONNECTION_EXCEPTION,  ERROR_HTTP_STATUS_CODE_BAD;
}
