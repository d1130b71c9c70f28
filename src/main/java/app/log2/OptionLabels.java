/*
 * Maps an option index to its letter: index 0 is "A" and 25 is "Z". The array has 26 entries, so
 * indexes 0 to 25 are valid.
 */
package app.log2;

/**
 * Letters shown before the options of a choice question, by position.
 */
public class OptionLabels {
    public static class Labels {
        public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    }
}
