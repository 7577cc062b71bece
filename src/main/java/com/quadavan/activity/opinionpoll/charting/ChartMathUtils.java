/*
 * Static helpers for summing poll values, formatting a share as a percentage and drawing a random
 * int.
 */
package com.quadavan.activity.opinionpoll.charting;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Arithmetic for the poll charts.
 */
public class ChartMathUtils {

    public static int sum(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * value as a percentage of sum, to one decimal place: "25" for a whole number, else e.g.
     * "33.3". A sum of 0 gives "0".
     */
    public static String percentage(int value, int sum) {
        if (sum == 0) {
            return "0";
        }
        // Rounds to tenths: 1 of 3 gives round(333.33) = 333, shown as "33.3", and 1 of 4 gives
        // 250, shown as "25".
        long tenths = Math.round(value * 1000.0 / sum);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
    }

    /** A random int from min (included) to max (excluded). */
    public static int randomInRange(int min, int max) {
        // nextInt throws IllegalArgumentException when min is not less than max.
        return ThreadLocalRandom.current().nextInt(min, max);
    }
}
