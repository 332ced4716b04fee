/*
 * Checks the Base64 class against fixed vectors for every padding case. It also round-trips all
 * 256 byte values, both unchunked and split into 76-character CRLF lines.
 */
package com.obrilia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The app's Base64 codec. */
public class Base64CodecTest {

    @Test
    public void encodesKnownVectorsAndDecodesWhatItEncodes() {
        // Covers empty input and inputs that leave 8, 16 or 0 bits over, which give two, one or no
        // padding bytes.
        String[][] vectors = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"}};
        for (String[] vector : vectors) {
            byte[] plain = vector[0].getBytes(StandardCharsets.US_ASCII);
            assertEquals(vector[1], new String(Base64.encodeBase64(plain), StandardCharsets.US_ASCII));
            assertArrayEquals(plain, Base64.decodeBase64(vector[1].getBytes(StandardCharsets.US_ASCII)));
        }

        // Every byte value, negative ones included, in chunked lines of 76 characters.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        byte[] chunked = Base64.encodeBase64(all, true);
        String text = new String(chunked, StandardCharsets.US_ASCII);
        assertEquals(76, text.indexOf("\r\n"));
        // 256 bytes are 85 triplets plus 8 bits, so 86 groups of 4 make 344 characters. That is
        // ceil(344 / 76) = 5 chunks, each adding a 2-byte CRLF.
        assertEquals(344 + 5 * 2, chunked.length);
        // The CR and LF bytes fall outside the alphabet, so decodeBase64 filters them out before
        // decoding.
        assertArrayEquals(all, Base64.decodeBase64(chunked));
        assertArrayEquals(all, Base64.decodeBase64(Base64.encodeBase64(all)));
    }
}
