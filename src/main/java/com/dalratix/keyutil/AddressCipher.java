/*
 * Reads sound-code frames into an address subtype and ID bytes, applies a scramble to ID bytes
 * byte by byte, and parses AssignCodes. parseFrame and dropFirstAndLast split a frame by position
 * only. scramble sends each byte through the shared lookup for types 1 and 2 and copies it
 * otherwise. addressSubtypeOf and addressTypeOf read the two halves of an AssignCode, and
 * verifyAddress compares both with a frame.
 */
package com.dalratix.keyutil;

/**
 * Frame parsing and ID scrambling of the sound-code protocol.
 *
 * The tables below are NOT the protocol's own: those tables are not in this tree. They are plain
 * placeholder values of the shapes TableLookup reads (per scramble type, two 16-entry nibble
 * substitutions and an 8-entry bit order), so every scramble is a bijection of each ID byte and
 * type 0 leaves the bytes as they are.
 *
 * A decoded frame is laid out as
 *   [address subtype] [ID bytes ...] [check byte]
 * and an AssignCode is four hex digits "TTSS": TT the address type, which is the number of ID
 * bytes, and SS the address subtype carried in the frame's first byte. For example "0201" names
 * frames 01 xx xx cc with a two-byte ID.
 */
public final class AddressCipher {
    /**
     * Low-nibble substitution per scramble type: 0 none, 1 "Common", 2 provider-specific.
     */
    static final int[][] nibbleTableA = {
        {0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF},
        {0x7, 0xC, 0x1, 0xE, 0x4, 0xB, 0x2, 0x9, 0xF, 0x0, 0xD, 0x6, 0x3, 0x8, 0x5, 0xA},
        {0xB, 0x4, 0xE, 0x1, 0x8, 0x3, 0xD, 0x6, 0x0, 0xF, 0x2, 0x9, 0x5, 0xA, 0x7, 0xC},
    };

    /**
     * High-nibble substitution per scramble type.
     */
    static final int[][] nibbleTableB = {
        {0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF},
        {0x3, 0x9, 0xE, 0x0, 0x6, 0xC, 0x1, 0xB, 0x8, 0x2, 0xF, 0x5, 0xA, 0x4, 0xD, 0x7},
        {0xD, 0x0, 0x6, 0xB, 0x2, 0x9, 0xF, 0x4, 0x7, 0xE, 0x1, 0xA, 0x3, 0xC, 0x8, 0x5},
    };

    /**
     * Bit order per scramble type: bit k of the result is bit byteOrderTable[type][k] of the input.
     */
    static final int[][] byteOrderTable = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {3, 6, 0, 5, 7, 1, 4, 2},
        {5, 2, 7, 0, 3, 6, 1, 4},
    };

    /**
     * Shared by every scramble call; bytes of types 1 and 2 go through it and nothing else does.
     */
    private static final Lookup LOOKUP = new TableLookup((byte) 0);

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private AddressCipher() {
    }

    /**
     * Replaces the low nibble through lowTable and the high nibble through highTable.
     */
    static int substituteBits(int value, int[] lowTable, int[] highTable) {
        // Each nibble is replaced on its own, e.g. 0x3A becomes highTable[3] in the high nibble
        // and lowTable[10] in the low one.
        return (highTable[(value >> 4) & 0x0F] << 4) | lowTable[value & 0x0F];
    }

    /**
     * Moves the bits of one byte into the given order.
     */
    static int permuteBits(int value, int[] order) {
        int result = 0;
        for (int k = 0; k < order.length; k++) {
            // Result bit k takes input bit order[k]; e.g. order[0] = 3 moves input bit 3 to result
            // bit 0.
            result |= ((value >> order[k]) & 1) << k;
        }
        return result;
    }

    /**
     * Splits a frame into its address subtype (index) and its ID bytes (data). Never null: a
     * frame too short to hold an address and a check byte gives index -1 and no data.
     */
    public static KeyBlock parseFrame(byte[] raw) {
        // Two bytes is the least a frame can be, an address and a check byte, so shorter or null
        // input gives index -1.
        if (raw == null || raw.length < 2) {
            return new KeyBlock(-1, null);
        }
        // The mask keeps the subtype in 0 to 255 even when the byte is negative.
        return new KeyBlock(raw[0] & 0xFF, dropFirstAndLast(raw));
    }

    /**
     * The frame without its address byte and its check byte: the ID bytes.
     */
    public static byte[] dropFirstAndLast(byte[] raw) {
        // A frame of exactly two bytes gives an empty ID.
        if (raw.length < 2) {
            return new byte[0];
        }
        byte[] data = new byte[raw.length - 2];
        // Copies from index 1 for length-2 bytes, leaving out the last byte; e.g. 01 AB CD 7E
        // gives {AB, CD}.
        System.arraycopy(raw, 1, data, 0, data.length);
        return data;
    }

    /**
     * Scrambles (and, for frames heard scrambled, descrambles) the ID bytes with the tables of
     * the given type. An unknown type leaves the bytes unchanged.
     */
    public static byte[] scramble(byte[] data, int type) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Types 0, negative and at least the table count fall through to a plain copy; the
            // result is always a new array, so the input is never changed.
            if (type > 0 && type < byteOrderTable.length) {
                // Masked to 0 to 255 so the lookup never sees a negative byte value.
                result[i] = (byte) LOOKUP.lookup(data[i] & 0xFF, type);
            } else {
                result[i] = data[i];
            }
        }
        return result;
    }

    /**
     * The address subtype an AssignCode names (its low byte), or -1 when it is not such a code.
     */
    public static int addressSubtypeOf(String assignCode) {
        int value = parseCode(assignCode);
        // e.g. "0201" parses to 0x0201, so the subtype is 0x01 and the type is 0x02.
        return value < 0 ? -1 : value & 0xFF;
    }

    /**
     * The address type an AssignCode names (its high byte): the number of ID bytes in its frames,
     * or -1 when it is not such a code.
     */
    public static int addressTypeOf(String assignCode) {
        int value = parseCode(assignCode);
        return value < 0 ? -1 : (value >> 8) & 0xFF;
    }

    /**
     * Whether the frame carries the address the AssignCode names. Scrambling touches only the ID
     * bytes, so the address reads the same whether or not the frame was descrambled (encrypted)
     * and whatever its scramble type.
     */
    public static boolean verifyAddress(byte[] frame, String assignCode, boolean encrypted, int type) {
        if (frame == null || frame.length < 2) {
            return false;
        }
        int subtype = addressSubtypeOf(assignCode);
        if (subtype < 0) {
            return false;
        }
        // The ID length is the frame length less the address and the check byte; e.g. "0201" with
        // a 4-byte frame 01 xx xx cc gives 4 - 2 = 2, which matches.
        return (frame[0] & 0xFF) == subtype && frame.length - 2 == addressTypeOf(assignCode);
    }

    /**
     * Upper-case hex of the bytes, two digits each; null for null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign extension that >> brings for negative bytes, so 0xF0 prints
            // as "F0".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    private static int parseCode(String assignCode) {
        // Only four-character codes are read, so the value is never above 0xFFFF.
        if (assignCode == null || assignCode.length() != 4) {
            return -1;
        }
        try {
            // parseInt also accepts a leading sign, so "-001" gives -1 and callers reject it
            // through their negative test.
            return Integer.parseInt(assignCode, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
