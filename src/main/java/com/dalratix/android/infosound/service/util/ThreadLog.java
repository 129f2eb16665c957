package com.dalratix.android.infosound.service.util;

/**
 * Appends the current thread name, e.g. "done" on main gives "done : main".
 */
public final class ThreadLog {
  public static String describeWithThread(String message) {
    return message + " : " + Thread.currentThread().getName();
  }
}
