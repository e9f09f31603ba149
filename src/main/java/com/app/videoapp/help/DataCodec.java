/*
 * Converts server text to and from Base64 of its UTF-8 bytes; encode and decode are inverses for
 * any string.
 */
package com.app.videoapp.help;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The request and response encoding of the app's server: Base64 of the UTF-8 text.
 */
public class DataCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(Context context, String text) {
        // NO_WRAP keeps the output on one line, with no line breaks inside the request body.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decode(Context context, String text) {
        // DEFAULT decoding also accepts input that contains line breaks.
        return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
    }
}
