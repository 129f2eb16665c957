/*
 * Callback contract with one no-argument method, onComplete, that implementers run when notified.
 */
package jp.mivinia.restaurant;

public interface ActionBarCallback {
    public void onComplete();
}
