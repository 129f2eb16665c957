/*
 * Declares an empty final class with no members or behavior.
 */
package com.dalratix.android.infosound.service.util;

public final class Placeholder {}
