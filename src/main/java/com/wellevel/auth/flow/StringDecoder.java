/*
 * decode ignores its argument and always throws IOException, so every caller takes its failure
 * path and never gets a decoded string.
 */
package com.wellevel.auth.flow;

import java.io.IOException;

/**
 * WITHHELD: the decoder of this library's hidden strings is not part of this source, and no
 * working decoder is written in its place. decode always refuses with an IOException, which the
 * token request reports as "401", so the speech-to-text token can't be had here.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded) throws IOException {
        throw new IOException("string decoder withheld");
    }
}
