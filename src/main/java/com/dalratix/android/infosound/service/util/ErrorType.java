/*
 * Three error kinds as plain enum constants, with no fields or behavior.
 */
package com.dalratix.android.infosound.service.util;

public enum ErrorType {
	ERROR_TYPE_SERVER, 
	ERROR_TYPE_CONTENT, 
	ERROR_TYPE_COMMUNICATE 
}
