package org.apache.commons.codec.binary;

/**
 * Provides Base64 codec capability.
 * 
 */
public class Base64 {
    /**
     * Separator written after every 76 encoded characters when chunking.
     */
    static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();
    private static byte[] base64Alphabet;
    private static byte[] lookUpBase64Alphabet;

    static {
        int i;
        int j;
        // Decode table mapping a byte to its 6-bit value, with -1 marking bytes outside the
        // alphabet. It is only indexed with non-negative bytes, which all fit in 255 entries.
        base64Alphabet = new byte[255];
        lookUpBase64Alphabet = new byte[64];

        for (i = 0; i < 255; i++) {
            base64Alphabet[i] = -1;
        }

        for (i = 90; i >= 65; i--) {
            base64Alphabet[i] = (byte) (i - 65);
        }

        for (i = 122; i >= 97; i--) {
            base64Alphabet[i] = (byte) (i - 97 + 26);
        }

        for (i = 57; i >= 48; i--) {
            base64Alphabet[i] = (byte) (i - 48 + 52);
        }

        base64Alphabet[43] = 62;
        base64Alphabet[47] = 63;

        // Encode table: the inverse of base64Alphabet, mapping a 6-bit value (0-63) to its alphabet
        // byte.
        for (i = 0; i <= 25; i++) {
            lookUpBase64Alphabet[i] = (byte) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            lookUpBase64Alphabet[i] = (byte) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            lookUpBase64Alphabet[i] = (byte) ('0' + j);
        }

        lookUpBase64Alphabet[62] = 43;
        lookUpBase64Alphabet[63] = 47;
    } 

    private static boolean isBase64(byte value) {
        // Accepts the padding byte 61 or any mapped byte. Negative bytes are rejected before
        // base64Alphabet is indexed.
        return (value == 61) || (value >= 0 && base64Alphabet[value] != -1);
    } 

    /**
     * Encodes the specified binary data into Base64 format.
     * 
     * @param binaryData Byte array of data to be encoded.
     * @return Returns a byte array of the data in Base64 format of no line
     *          separator characters.
     */
    public static byte[] encodeBase64(byte[] binaryData) {
        return encodeBase64(binaryData, false);
    } 

    /**
     * Encodes the specified binary data into Base64 format.
     * 
     * @param binaryData Byte array of data to be encoded.
     * @param isChunked Boolean specifying whether or not to include new line
     *          (CRLF) characters after every 76 characters of output.
     * @return Returns a byte array of the data in Base64 format.
     */
    public static byte[] encodeBase64(byte[] binaryData, boolean isChunked) {
        // Every 3 input bytes become 4 output bytes, and a partial group still takes 4 with
        // padding. For example, 5 bytes are 40 bits: one triplet plus 16 bits, giving 8 output
        // bytes.
        int lengthDataBits = binaryData.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        byte encodedData[] = null;
        int encodedDataLength = 0;
        int nbrChunks = 0;

        if (fewerThan24bits != 0) {
            encodedDataLength = (numberTriplets + 1) * 4;
        } else {
            encodedDataLength = numberTriplets * 4;
        }

        if (isChunked) {
            // One separator per started 76-character line. For example, 100 characters make 2
            // chunks, for 104 bytes in total.
            nbrChunks =
                (CHUNK_SEPARATOR.length == 0) ? 0
                    : (int) Math.ceil((float) encodedDataLength / 76);
            encodedDataLength += CHUNK_SEPARATOR.length * nbrChunks;
        }

        encodedData = new byte[encodedDataLength];
        byte k, l, b1, b2, b3;
        int encodedIndex = 0;
        int dataIndex;
        int i;

        int nextSeparatorIndex = 76;
        int chunksSoFar = 0;

        for (i = 0; i < numberTriplets; i++) {
            dataIndex = i * 3;
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            b3 = binaryData[dataIndex + 2];
            k = (byte) (b2 & 0xf);
            l = (byte) (b1 & 3);

            // Shifting a negative byte sign-extends it, and the XOR clears the extended bits. This
            // keeps val1 at 0-63, val2 at 0-15 and val3 at 0-3; for example, b1 = -1 gives 63.
            byte val1 =
                ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1 >> 2) ^ 0xc0);
            byte val2 =
                ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2 >> 4) ^ 0xf0);
            byte val3 =
                ((b3 & 0xffffff80) == 0) ? (byte) (b3 >> 6)
                    : (byte) ((b3 >> 6) ^ 0xfc);

            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[val2 | (l << 4)];
            encodedData[encodedIndex + 2] = lookUpBase64Alphabet[(k << 2) | val3];
            encodedData[encodedIndex + 3] = lookUpBase64Alphabet[b3 & 0x3f];

            encodedIndex += 4;

            // Are we at the end of a chunk?
            if (isChunked && encodedIndex == nextSeparatorIndex) {
                System.arraycopy(CHUNK_SEPARATOR, 0, encodedData, encodedIndex,
                    CHUNK_SEPARATOR.length);
                chunksSoFar++;
                // The next line ends 76 characters after the separator just written. For example,
                // it ends at 154 after the first chunk.
                nextSeparatorIndex =
                    (chunksSoFar + 1) * 76 + (chunksSoFar * CHUNK_SEPARATOR.length);
                encodedIndex += CHUNK_SEPARATOR.length;
            }
        }

        // Process the ending fragment.
        dataIndex = i * 3;

        // 8 leftover bits give two characters plus two padding bytes. 16 leftover bits give three
        // characters plus one.
        if (fewerThan24bits == 8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 3);

            byte val1 =
                (b1 & 0xffffff80) == 0 ? (byte) (b1 >> 2)
                    : (byte) ((b1 >> 2) ^ 0xc0);

            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[k << 4];
            encodedData[encodedIndex + 2] = 61;
            encodedData[encodedIndex + 3] = 61;
        } else if (fewerThan24bits == 16) {
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 3);

            byte val1 =
                ((b1 & 0xffffff80) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1 >> 2) ^ 0xc0);
            byte val2 =
                ((b2 & 0xffffff80) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2 >> 4) ^ 0xf0);

            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[val2 | (k << 4)];
            encodedData[encodedIndex + 2] = lookUpBase64Alphabet[l << 2];
            encodedData[encodedIndex + 3] = 61;
        }

        // Add the final chunk separator if we need one.
        if (isChunked && chunksSoFar < nbrChunks) {
            System.arraycopy(CHUNK_SEPARATOR, 0, encodedData,
                encodedDataLength - CHUNK_SEPARATOR.length, CHUNK_SEPARATOR.length);
        }

        return encodedData;
    } 

    /**
     * Decodes the base64 data into the original binary format.
     * 
     * @param data Byte array of data to be decoded from Base64 format.
     * @return A byte array containing binary data.
     */
    public static byte[] decodeBase64(byte[] data) {
        int i;
        int sets;
        int lastData;
        int decodedIndex;
        byte decodedData[];
        int dataIndex;
        byte c;
        byte c1;
        byte c2;
        byte c3;
        byte c4;

        // Remove all characters which are not base64.
        data = discardNonBase64(data);

        // Input that is empty after filtering decodes to an empty array.
        if (data.length == 0) {
            return new byte[0];
        }

        // Only whole 4-byte groups are decoded. Filtered bytes past the last full group are
        // ignored.
        sets = data.length / 4;

        // Skip trailing padding characters.
        for (i = data.length; i != 0; i--) {
            if (data[i - 1] != 61) {
                break;
            }
        }
        // Input made only of padding decodes to an empty array.
        if (i == 0) {
            return new byte[0];
        }
        lastData = i;
        // Each group yields 3 bytes, minus one for each padding byte. For example, 8 characters
        // ending in one padding byte give 7 - 2 = 5 bytes.
        decodedData = new byte[lastData - sets];
        decodedIndex = 0;

        for (i = 0; i < sets; i++) {
            dataIndex = i * 4;
            c3 = data[dataIndex + 2];
            c4 = data[dataIndex + 3];
            c = base64Alphabet[data[dataIndex]];
            c1 = base64Alphabet[data[dataIndex + 1]];

            // Padding in the third position leaves one decoded byte, and padding only in the
            // fourth leaves two.
            if (c3 != 61 && c4 != 61) {
                c2 = base64Alphabet[c3];
                c3 = base64Alphabet[c4];
                decodedData[decodedIndex] = (byte) ((c << 2) | (c1 >> 4));
                decodedData[decodedIndex + 1] = (byte) (((c1 & 0xf) << 4) | ((c2 >> 2) & 0xf));

                decodedData[decodedIndex + 2] = (byte) ((c2 << 6) | c3);
            } else if (c3 == 61) {
                decodedData[decodedIndex] = (byte) ((c << 2) | (c1 >> 4));
            } else if (c4 == 61) {
                c2 = base64Alphabet[c3];
                decodedData[decodedIndex] = (byte) ((c << 2) | (c1 >> 4));
                decodedData[decodedIndex + 1] = (byte) (((c1 & 0xf) << 4) | ((c2 >> 2) & 0xf));
            }

            decodedIndex += 3;
        }

        return decodedData;
    } 

    /**
     * Discards any characters outside of the base64 alphabet.
     * 
     * @param data Byte array of data to be decoded from Base64 format.
     * @return A byte array containing only Base64 character data.
     */
    static byte[] discardNonBase64(byte[] data) {
        // Sized to the input for the worst case, then trimmed to bytesCopied.
        byte groomedData[] = new byte[data.length];
        int bytesCopied = 0;

        for (int i = 0; i < data.length; i++) {
            if (isBase64(data[i])) {
                groomedData[bytesCopied++] = data[i];
            }
        }

        byte packedData[] = new byte[bytesCopied];

        System.arraycopy(groomedData, 0, packedData, 0, bytesCopied);

        return packedData;
    } 
}
