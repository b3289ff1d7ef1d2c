/*
 * Logs at debug level, and reads a whole stream as UTF-8 text.
 */
package com.quateno.admin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            // readLine strips line breaks, so a body "a\nb" comes back as "ab"; in JSON, raw line
            // breaks fall between tokens, so parsing is unaffected.
            result.append(line);
        }
        // The caller's stream is closed here only after a complete read.
        inputStream.close();
        return result.toString();
    }
}
