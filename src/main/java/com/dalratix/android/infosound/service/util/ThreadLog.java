package com.dalratix.android.infosound.service.util;

/**
 * Appends the current thread name, e.g. "done" on main gives "done : main".
 */
public final class ThreadLog {
  public static String describeWithThread(String message) {
    return message + " : " + Thread.currentThread().getName();
  }

  /**
   * The short name the task classes call; the same as describeWithThread.
   */
  public static String d(String message) {
    return describeWithThread(message);
  }
}
