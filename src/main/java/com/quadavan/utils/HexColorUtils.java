/*
 * One precompiled pattern; matches() needs the whole string, so "#FFF", a missing hash or trailing
 * text all fail.
 */
package com.quadavan.utils;

import java.util.regex.Pattern;

/** Checks colour codes before Color.parseColor reads them. */
public final class HexColorUtils {
    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

    private HexColorUtils() {
    }

    /** True for #RRGGBB and #AARRGGBB; false for anything else, null included. */
    public static boolean isValidHexColor(String color) {
        return color != null && HEX_COLOR.matcher(color).matches();
    }
}
