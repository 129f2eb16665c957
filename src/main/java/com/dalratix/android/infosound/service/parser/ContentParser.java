/*
 * Declares the parse contract for the Detail parsers and gives them a shared hex decoder for
 * ReferenceRawID values.
 */
package com.dalratix.android.infosound.service.parser;

/**
 * Base of the Detail parsers: each one checks the keys its message type requires and fills its own
 * model object from the Detail JSON.
 */
public abstract class ContentParser {

    /**
     * @param id      the top-level ID of the content answer
     * @param content the Detail JSON
     * @return true when every required key was present and the model object was filled
     */
    public abstract boolean parse(final String id, final String content);

    /**
     * A ReferenceRawID is the hex text of a raw sound-code frame; returns its bytes, or null when
     * the text is not hex.
     */
    protected static byte[] parseReferenceRawId(final String referenceRawId) {
        // Odd-length text cannot form whole byte pairs; unlike SecretDecoder, failure here is
        // null, not an empty array.
        if (referenceRawId == null || referenceRawId.length() % 2 != 0) {
            return null;
        }
        final byte[] bytes = new byte[referenceRawId.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a non-hex character, which rejects the whole text.
            final int high = Character.digit(referenceRawId.charAt(2 * i), 16);
            final int low = Character.digit(referenceRawId.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // e.g. "0F1A" yields {0x0F, 0x1A}; an empty string yields an empty array, not null.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
