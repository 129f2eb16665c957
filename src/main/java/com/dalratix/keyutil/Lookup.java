/*
 * Maps a value to an int using a numbered index.
 */
package com.dalratix.keyutil;

interface Lookup {
    int lookup(int value, int index);
}
