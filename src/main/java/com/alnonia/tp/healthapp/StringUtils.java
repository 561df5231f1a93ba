package com.alnonia.tp.healthapp;

public class StringUtils {
    /**
     * True for a null or empty string.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
