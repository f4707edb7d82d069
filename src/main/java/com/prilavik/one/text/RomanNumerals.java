/*
 * Converts a positive integer to lowercase Roman numerals by greedy lookup in a sorted value
 * table.
 */
package com.prilavik.one.text;

import java.util.TreeMap;

public class RomanNumerals {
    final static TreeMap<Integer, String> romanValues = new TreeMap<Integer, String>();

    static {
        romanValues.put(1000, "m");
        romanValues.put(900, "cm");
        romanValues.put(500, "d");
        romanValues.put(400, "cd");
        romanValues.put(100, "c");
        romanValues.put(90, "xc");
        romanValues.put(50, "l");
        romanValues.put(40, "xl");
        romanValues.put(10, "x");
        romanValues.put(9, "ix");
        romanValues.put(5, "v");
        romanValues.put(4, "iv");
        romanValues.put(1, "i");
    }

    public static String toRoman(int num) {
        int floor = romanValues.floorKey(num);
        if (num == floor) {
            return romanValues.get(num);
        }
        // Emits the largest value not above num and recurses on the rest; the subtractive pairs in
        // the table make 1994 give m, cm, xc, iv, which is mcmxciv.
        return romanValues.get(floor) + toRoman(num-floor);
    }
}
