/*
 * Maps each mode to its lowercase code; fromString matches that code ignoring case, so "SEARCH"
 * gives SEARCH, and returns null for null or unknown text.
 */
package com.pelrarel.kangaroo.quizlet;

public enum QuizletMode {
    SEARCH("search"),
    USER_LIST("user_list");

    private final String mode;

    private QuizletMode(String mode) {
        this.mode = mode;
    }

    public static QuizletMode fromString(String mode) {
        if (mode != null) {
            for (QuizletMode quizletMode : QuizletMode.values()) {
                if (mode.equalsIgnoreCase(quizletMode.mode)) {
                    return quizletMode;
                }
            }
        }
        return null;
    }

    public String getMode() {
        return mode;
    }
}
