package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson maps previousQuestionId and appropriateValues into the same two dependency fields that
 * Question carries.
 */
public class QuestionDependency implements Serializable {

    @SerializedName(value = "previousQuestionId")
    private String dependencyQuestionID;
    @SerializedName(value = "appropriateValues")
    private List<String> dependencyAppropriateAnswers;

    public String getDependencyQuestionID() {
        return dependencyQuestionID;
    }

    public List<String> getDependencyAppropriateAnswers() {
        return dependencyAppropriateAnswers;
    }
}
