/*
 * For index i, applies AddressCipher.substituteBits with the i-th nibble tables, then permuteBits
 * with the i-th byteOrderTable entry.
 */
package com.dalratix.keyutil;

final class TableLookup implements Lookup {
    private TableLookup() {
    }

    TableLookup(byte unused) {
        this();
    }

    @Override
    public final int lookup(int value, int i) {
        return AddressCipher.permuteBits(AddressCipher.substituteBits(value, AddressCipher.nibbleTableA[i], AddressCipher.nibbleTableB[i]), AddressCipher.byteOrderTable[i]);
    }
}
