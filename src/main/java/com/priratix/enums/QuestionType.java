/*
 * Maps the class-name strings in campaign data onto enum constants. fromValue scans values() in
 * declaration order and compares with equals, so matching is exact and case-sensitive.
 */
package com.priratix.enums;

/**
 * The kinds of campaign question, by the class name a campaign gives each question.
 */
public enum QuestionType {
    STOPWATCH("StopwatchQuestion"),
    CHOICE("ChoiceQuestion"),
    NUMBER("NumberQuestion"),
    PRICE("PriceQuestion"),
    STRING("StringQuestion"),
    BOOLEAN("BooleanQuestion"),
    AB("ABQuestion"),
    PHOTO("PhotoQuestion");

    private final String value;

    QuestionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the type with the given class name, or null for an unknown one
     */
    public static QuestionType fromValue(String value) {
        for (QuestionType type : values()) {
            // type.value is never null, so a null argument fails every comparison and the method
            // returns null.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
