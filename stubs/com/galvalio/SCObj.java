package com.galvalio;

/**
 * Stand-in for the string hider the app's hidden texts go through. It does not decode: every
 * hidden text is returned exactly as given.
 */
public class SCObj {
    public static String SCDec(String text, String key) {
        return text;
    }
}
