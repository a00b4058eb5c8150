/*
 * Concatenates its arguments in order; a null part appends the text null.
 */
package com.zalralor.helpers;

public class Strings {

    public static String build(String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
