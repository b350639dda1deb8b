/*
 * Gives four difficulty levels string codes: three are digits, while RANDOM carries a non-numeric
 * code.
 */
package gov.pelraro.healthiq.util;

public enum DifficultyLevel {
    EASY("1"),
    MEDIUM("2"),
    HARD("3"),
    RANDOM("RAND");

    private String difficulty;

    DifficultyLevel(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getDifficulty() {
        return difficulty;
    }
}
