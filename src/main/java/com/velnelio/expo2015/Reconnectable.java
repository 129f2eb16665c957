/*
 * Declares the single reconnect hook that NetworkErrorClickListener calls on the container's
 * fragment.
 */
package com.velnelio.expo2015;

public interface Reconnectable {
    void reconnect();
}
