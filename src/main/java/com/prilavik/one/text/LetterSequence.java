package com.prilavik.one.text;

public class LetterSequence {
    // Converts a 1-based number to a lowercase letter sequence (1 -> a, 26 -> z, 27 -> aa).
    public static String toLetters(int number) {
        StringBuilder sb = new StringBuilder();

        while (number > 0) {
            // Shifting to 0-based makes 26 give "z" and 27 give "aa"; zero or negative input
            // returns "".
            number -= 1;

            int rem = number % 26;

            number = (number - rem) / 26;

            sb.insert(0, (char) (rem + 97));
        }

        return sb.toString();
    }
}
