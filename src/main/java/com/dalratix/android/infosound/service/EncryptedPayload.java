/*
 * Holds one coded entry, built either from a code plus text or from a raw byte frame that
 * AddressCipher.parseFrame splits into an index (the code) and data (shown as hex text). The
 * byte-array constructor sets rawData. Only then can encrypt scramble the bytes that getData
 * yields and keep their hex form, which getText then returns in place of text. encryptionType
 * starts at 3, becomes 0 when non-null raw bytes are given, and afterwards holds whatever type was
 * last passed to encrypt.
 */
package com.dalratix.android.infosound.service;

import android.text.TextUtils;

import com.dalratix.keyutil.AddressCipher;
import com.dalratix.keyutil.KeyBlock;

import java.util.Arrays;

public final class EncryptedPayload {
    /**
     * Hex form of encryptedData, written only by encrypt. While it is non-null, getText returns it
     * instead of text.
     */
    private String encodedData;
    byte[] encryptedData;
    public int code;
    public boolean enabled;
    public boolean encrypted;
    /**
     * 3 after the text constructor, 0 after the byte constructor with non-null data, otherwise the
     * value last passed to encrypt.
     */
    public int encryptionType;
    public String label;
    public String location;
    public byte rawData[];
    public String text;

    /**
     * enabled is first set to true and then overwritten by enb, so the caller's flag is what
     * remains.
     */
    public EncryptedPayload(int codenum, String str, String tag, String loc, boolean enb) {
        this.enabled = true;
        this.encrypted = false;
        this.encryptionType = 3;
        this.code = codenum;
        this.text = str;
        this.label = tag;
        this.location = loc;
        this.enabled = enb;
        this.encrypted = false;
        // A code of -1 with a non-empty location takes its code from
        // AddressCipher.addressSubtypeOf(location). With an empty or null location the code stays
        // -1.
        if (this.code == -1 && !TextUtils.isEmpty(this.location)) {
            this.code = AddressCipher.addressSubtypeOf(this.location);
        }
    }

    public EncryptedPayload(byte data[], String tag, String loc, boolean enb) {
        this.enabled = true;
        this.encrypted = false;
        this.encryptionType = 3;
        this.rawData = data;
        if (this.rawData != null) {
            this.encryptionType = 0;
        }
        // Both code and text come from the parsed frame: code is its index and text is its data
        // rendered through AddressCipher.toHexString.
        KeyBlock keyblock = AddressCipher.parseFrame(this.rawData);
        this.code = keyblock.index;
        this.text = AddressCipher.toHexString(keyblock.data);
        this.label = tag;
        this.location = loc;
        this.enabled = enb;
    }

    /**
     * Does nothing when rawData is null, so an entry built by the text constructor never gets
     * encodedData and getText keeps returning text. Otherwise it scrambles getData() with the
     * given type and stores both the bytes and their hex.
     */
    public final void encrypt(int type) {
        if (this.rawData != null) {
            this.encrypted = true;
            this.encryptionType = type;
            this.encryptedData = AddressCipher.scramble(getData(), type);
            this.encodedData = AddressCipher.toHexString(this.encryptedData);
        }
    }

    /**
     * Passes rawData through AddressCipher.dropFirstAndLast, and returns null when there are no
     * raw bytes. encrypt scrambles this result, not rawData itself.
     */
    public final byte[] getData() {
        return this.rawData != null ? AddressCipher.dropFirstAndLast(this.rawData)
                : null;
    }

    public final String getText() {
        return this.encodedData != null ? this.encodedData : this.text;
    }

    @Override
    public final String toString() {
        // Writes the simple class name and hex hash code, then the fields in a fixed order
        // separated by " / ", with rawData printed by Arrays.toString.
        return (new StringBuilder(String.valueOf((new StringBuilder(String
                .valueOf(getClass().getSimpleName()))).append("@")
                .append(Integer.toHexString(hashCode())).toString())))
                .append(" / ")
                .append(" ( ")
                .append(text)
                .append(" / ")
                .append(code)
                .append(" / ")
                .append(label)
                .append(" / ")
                .append(location)
                .append(" / ")
                .append(enabled)
                .append(" / ")
                .append(encrypted)
                .append(" / ")
                .append(encodedData)
                .append(" / ")
                .append(encryptionType)
                .append(" / ")
                .append(Arrays.toString(rawData)).append(" ) ")
                .toString();
    }
}
