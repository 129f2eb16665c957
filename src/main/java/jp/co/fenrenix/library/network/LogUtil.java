/*
 * Writes android.util.Log entries under one shared tag, each prefixed with the calling class,
 * method and line taken from the current stack. Every public method checks the static enabled flag
 * first, so while it is false no stack walking or string building happens. logError and
 * logException print the exception's class and message followed by one line per stack frame, then
 * repeat that for its direct cause.
 */
package jp.co.fenrenix.library.network;

import android.util.Log;

public final class LogUtil {
    private static String tag = "LOGUTIL";
    /**
     * Checked at the start of every public log method before any work is done.
     */
    private static boolean enabled = false;
    
    /**
     * ログ出力をしない設定とします。
     */
    public static void disable(){
      enabled = false;
    }
    
    /**
     * ログ出力の識別文字列を設定します。
     * 
     * @param value String ログ出力をする場合の識別文字列
     */
    public static void setTag(String value){
      tag = value;
    }

    /**
     * Warn、Error、Fatalログを文字列にして出力します。
     * @param log 追加情報
     * @param e 例外
     */
    public static void logException(String log, Throwable e){
        if (enabled) {
            Log.e(tag, callerTag() + nullToText(log));
            logStackTrace(e);
            // Only the direct cause is printed; causes nested deeper are not.
            if(e.getCause() != null){
                logStackTrace(e.getCause());
            }
        }
    }

    /**
     * Throwableのスタックトレースを出力します。
     * @param e スローアブル
     */
    private static void logStackTrace(Throwable e) {
        Class<?> clazz = e.getClass();
        // One builder is reused and cleared with delete after each emitted line; a null message is
        // appended as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getName());
        sb.append(": ");
        sb.append(e.getMessage());
        Log.e(tag, sb.toString());
        sb.delete(0, sb.length());
        for (StackTraceElement se : e.getStackTrace()) {
            String className = se.getClassName();
            sb.append("[");
            // Keeps only the simple class name after the last dot, so com.example.Foo becomes Foo;
            // a name without a dot stays whole because lastIndexOf returns -1.
            sb.append(className.substring(className.lastIndexOf(".") + 1));
            sb.append("#");
            sb.append(se.getMethodName());
            sb.append(":");
            sb.append(se.getLineNumber());
            sb.append("]");

            Log.e(tag, "  at " + sb.toString());
            sb.delete(0, sb.length());
        }
    }

    /**
     * 関数の開始が現れたことを表すログを出力します。
     */
    public static void logLocation() {
      if (enabled) {
          Log.i(tag, callerTag());
      }
    }

    /**
     * Verboseログを文字列にして出力します。
     * @param log 追加情報 
     */
    public static void logVerbose(String log){
      if (enabled) {
          Log.v(tag, callerTag() + nullToText(log));
      }
    }

    /**
     * Warnログを文字列にして出力します。
     * @param log 追加情報
     */
    public static void logWarn(String log){
      if (enabled) {
          Log.w(tag, callerTag() + nullToText(log));
      }
    }

    /**
     * Errorログを文字列にして出力します。
     * @param log 追加情報 
     * @param e 例外
     */
    public static void logError(String log, Throwable e){
      if (enabled) {
          Log.e(tag, callerTag() + nullToText(log));
          logStackTrace(e);
          if(e.getCause() != null){
              logStackTrace(e.getCause());
          }
      }
    }

    /**
     * メッセージを引数とするとnullは"(null)"に変換されます。
     * @param msg メッセージ
     * @return メッセージ 
     */
    private static String nullToText(String msg) {
        // Turns a null message into (null) so the log line shows the absence explicitly.
        if (null == msg) {
            return "(null)";
        } else {
            return msg;
        }
    }

    /**
     * 呼び出し位置をログに出力します。
     */
    public static void logTrace() {
      if (enabled) {
          Log.v(tag, callerTag());
      }
    }

    /**
     * Debugログを文字列にして出力します。
     * @param log 追加情報 
     */
    public static void logDebug(String log){
      if (enabled) {
          Log.d(tag, callerTag() + nullToText(log));
      }
    }

    /**
     * アプリが呼び出したログ関数の識別文字列を戻します。
     * @return アプリが呼び出したログ関数の識別文字列。
     */
    private static String callerTag() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 is tied to a fixed call depth: callerTag must be called directly from a public
        // log method, because any extra method in between would make this pick the wrong frame.
        StackTraceElement se = stackTrace[4];
        StringBuilder sb = new StringBuilder();
        String className = se.getClassName();
        sb.append("[");
        sb.append(className.substring(className.lastIndexOf(".") + 1));
        sb.append("#");
        sb.append(se.getMethodName());
        sb.append(":");
        sb.append(se.getLineNumber());
        // The prefix comes out like [RequestTask#performRequest:120].
        sb.append("]");
        return sb.toString();
    }

    /**
     * Infoログを文字列にして出力します。
     * @param log 追加情報 
     */
    public static void logInfo(String log) {
      if (enabled) {
          Log.i(tag, callerTag() + nullToText(log));
      }
    }

    public static void logFatal(String log) {
      if (enabled) {
          Log.wtf(tag, callerTag() + nullToText(log));
      }
    }
}
