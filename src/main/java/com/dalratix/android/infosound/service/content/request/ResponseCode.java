package com.dalratix.android.infosound.service.content.request;

/**
 * Response state code defined.
 */
public enum ResponseCode {
	/**
	 * Get id json data. (failure)
	 */
	REPONSE_STATE_CODE_FAILURE_ID_JSON_PARSE,
	/**
	 * Get a content JSON data. (failure)
	 */
	REPONSE_STATE_CODE_FAILURE_CONTENT_JSON_PARSE,
	/**
	 * Illegal parameters.
	 */
	REPONSE_STATE_CODE_ILLEGAL_PARAMS;
}
