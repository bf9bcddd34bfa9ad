/*
 * Holds one survey question: its text, photo, choices with captions, social fields, currency and
 * the rule that makes it depend on an earlier question's answer. Fields are filled through
 * setters, the answer is created lazily on first access, and equality and hashing rest on the
 * question id alone, so sets and maps treat two copies with the same id as one question.
 */
package com.priratix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Question implements Serializable {
    /**
     * Fixed at 0, so serialized instances stay tied to this value when fields change.
     */
    public static final long serialVersionUID = 0L;

    private String questionId;
    private String taskId;
    private String type;
    private String question;
    private String photo;
    private boolean isSingleChoice;
    /**
     * Kept as a single raw string; nothing in this class parses it into separate choices.
     */
    private String possibleAnswers;
    private Answer answer;
    /**
     * Together with the next field, this names the earlier question and which of its answers make
     * this question apply.
     */
    private String dependencyQuestionID;
    private List<String> dependencyAppropriateAnswers;

    private String choiceBCaption;
    private String choiceACaption;
    private String choiceB;
    private String choiceA;
    private String socialContent;
    private String socialType;
    private String currency;

    /**
     * Basic constructor
     */
    public Question() {

    }


    /**
     * This method returns the questionId
     */
    public String getQuestionId() {
        return questionId;
    }


    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }


    /**
     * This method returns the taskId
     */
    public String getTaskId() {
        return taskId;
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    /**
     * This method returns the question type
     */

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isAnswered() {
        // Reads the field directly, so checking does not trigger the lazy creation in getAnswer.
        if (answer == null) {
            return false;
        }
        // An Answer that exists but has no dependency answer still counts as unanswered.
        if (answer.getDependencyAnswer() != null) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the question value
     */

    public String getQuestion() {
        return question;
    }


    public void setQuestion(String question) {
        this.question = question;
    }


    /**
     * This method returns the image corresponding to the question
     */

    public String getPhoto() {
        return photo;
    }


    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public boolean isSingleChoice() {
        return isSingleChoice;
    }

    public void setSingleChoice(boolean isSingleChoice) {
        this.isSingleChoice = isSingleChoice;
    }

    /**
     * This method returns the possible answers for the question
     */

    public String getPossibleAnswers() {
        return possibleAnswers;
    }


    public void setPossibleAnswers(String possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }


    public String getCurrency() {
        return currency;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public String getSocialType() {
        return socialType;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public String getSocialContent() {
        return socialContent;
    }

    public void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    public String getChoiceB() {
        return choiceB;
    }

    public void setChoiceB(String choiceB) {
        this.choiceB = choiceB;
    }

    public String getChoiceA() {
        return choiceA;
    }

    public void setChoiceA(String choiceA) {
        this.choiceA = choiceA;
    }

    public String getChoiceBCaption() {
        return choiceBCaption;
    }

    public void setChoiceBCaption(String choiceBCaption) {
        this.choiceBCaption = choiceBCaption;
    }

    public String getChoiceACaption() {
        return choiceACaption;
    }

    public void setChoiceACaption(String choiceACaption) {
        this.choiceACaption = choiceACaption;
    }

    public Answer getAnswer() {
        if (answer == null) {
            // Created on first access so callers can fill it in without a null check; a fresh
            // Answer alone does not make isAnswered true.
            answer = new Answer();
        }
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public String getDependencyQuestionID() {
        return dependencyQuestionID;
    }

    public void setDependencyQuestionID(String dependencyQuestionID) {
        this.dependencyQuestionID = dependencyQuestionID;
    }

    public List<String> getDependencyAppropriateAnswers() {
        return dependencyAppropriateAnswers;
    }

    public void setDependencyAppropriateAnswers(List<String> dependencyAppropriateAnswers) {
        this.dependencyAppropriateAnswers = dependencyAppropriateAnswers;
    }

    public void setDependencyAppropriateAnswers(JSONArray dependencyAppropriateAnswers) throws JSONException {
        // Builds a new list and assigns it only after the loop, so a JSONException from getString
        // leaves the previous list in place; an empty array gives an empty list, not null.
        List<String> dependencyAppropriateAnsList = new ArrayList<>();
        for(int i=0;i<dependencyAppropriateAnswers.length(); i++) {
            dependencyAppropriateAnsList.add(dependencyAppropriateAnswers.getString(i));
        }
        setDependencyAppropriateAnswers(dependencyAppropriateAnsList);
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;
        // Any non-Question argument, null included, is unequal; Questions match when their ids are
        // equal, whatever the text or answer.
        if (object instanceof Question) {
            Question question = (Question) object;
            sameSame = getQuestionId().equals(question.getQuestionId());
        }

        return sameSame;
    }


    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal questions share a hash code.
        return questionId.hashCode();
    }


}
