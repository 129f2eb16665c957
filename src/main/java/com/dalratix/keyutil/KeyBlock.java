/*
 * Pairs an index with a byte array. Both fields are public and can be changed.
 */
package com.dalratix.keyutil;

public final class KeyBlock {
    public byte[] data = null;
    public int index = -1;

    public KeyBlock(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}
