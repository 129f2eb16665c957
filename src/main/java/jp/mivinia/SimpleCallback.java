package jp.mivinia;

/**
 * A single callback with no arguments, fired when an operation is done.
 */
public interface SimpleCallback {
    void onDone();
}
