/*
 * Holds one campaign question as Gson reads it from JSON, using the keys in the @SerializedName
 * annotations, plus a locally kept answer. The getters flatten the nested photo map, dependency
 * object and possible-answer list into plain values, and return null, an empty string or an empty
 * list when those parts are absent, so answer and dependency checks can run on questions that have
 * none.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class TaskQuestion implements Serializable {

    static final String SPLIT_SEPARATOR = "\\|";

    @SerializedName(value = "objectId")
    private String questionId;

    /**
     * The JSON key className fills type, while the JSON key type fills socialType below, so the
     * two names are not interchangeable.
     */
    @SerializedName(value = "className")
    private String type;

    @SerializedName(value = "currency")
    private String currency;

    @SerializedName(value = "prompt")
    private String question;

    /**
     * A primitive, so it stays false when choiceOneOrMore is absent.
     */
    @SerializedName(value = "choiceOneOrMore")
    private boolean isMultipleChoice;

    @SerializedName(value = "type")
    private String socialType;

    @SerializedName(value = "content")
    private String socialContent;

    @SerializedName(value = "choiceACaption")
    private String choiceACaption;

    @SerializedName(value = "choiceBCaption")
    private String choiceBCaption;

    @SerializedName(value = "choiceA")
    private String choiceA;

    @SerializedName(value = "choiceB")
    private String choiceB;

    @SerializedName(value = "dependency")
    private QuestionDependency dependency;

    @SerializedName(value = "possibleAnswers")
    private List<Object> possibleAnswerList;

    @SerializedName(value = "photo")
    private Map<String, String> photoMap;

    private Answer answer;

    StringBuilder possibleAnswersBuilder;

    /**
     * Gson uses this no-argument constructor when it builds the object, so a deserialized question
     * starts with a non-null Answer rather than null.
     */
    public TaskQuestion() {
        this.answer = new Answer();
        this.possibleAnswersBuilder = new StringBuilder();
    }

    public String getType() {
        return type;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMultipleChoice() {
        return isMultipleChoice;
    }

    /**
     * Returns the list in List.toString form, for example [Yes, No] for the two answers Yes and
     * No, or an empty string when the key was absent.
     */
    public String getPossibleAnswers() {
        return possibleAnswerList != null ? possibleAnswerList.toString() : "";
    }

    public String getCurrency() {
        return currency;
    }

    public String getSocialType() {
        return socialType;
    }

    public String getSocialContent() {
        return socialContent;
    }

    public String getChoiceA() {
        return choiceA;
    }

    public String getChoiceB() {
        return choiceB;
    }

    public String getChoiceACaption() {
        return choiceACaption;
    }

    public String getChoiceBCaption() {
        return choiceBCaption;
    }

    public String getDependencyQuestionID() {
        String dependencyQuestionID = null;
        if (dependency != null) {
            dependencyQuestionID = dependency.getDependencyQuestionID();
        }
        return dependencyQuestionID;
    }

    /**
     * With no dependency the result is a new empty list, so a contains check on it is false.
     */
    public List<String> getDependencyAppropriateAnswers() {
        List<String> dependencyAppropriateAnswers = new ArrayList<>();
        if (dependency != null) {
            dependencyAppropriateAnswers = dependency.getDependencyAppropriateAnswers();
        }
        return dependencyAppropriateAnswers;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    /**
     * Counts as answered only when an answer object exists and its dependency answer is non-null.
     */
    public boolean isAnswered() {
        if (answer == null) {
            return false;
        }

        return answer.getDependencyAnswer() != null;
    }

    public String getPhoto() {
        if (photoMap != null) {
            return photoMap.get("url");
        }
        return null;
    }
}
