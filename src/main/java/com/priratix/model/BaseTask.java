/*
 * Holds the fields shared by every task, filled by Gson from the JSON keys in the annotations, and
 * answers questions about them. Identity rests on parseId: equals and hashCode ignore its case,
 * while compareTo orders by it as written. The question methods build an id-to-question map and
 * walk each question's dependency chain, keeping a question only when every question it depends on
 * is kept and answered with an accepted value.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The base task class. Contains the common part for all tasks.
 */
public class BaseTask
    implements Serializable, Comparable<BaseTask> {

  @SerializedName(value = "parseId") private String parseId;

  @SerializedName(value = "campaignParseId") private String campaignParseId;

  @SerializedName(value = "type") protected String type;

  @SerializedName(value = "title") protected String title;

  @SerializedName(value = "subtitle") protected String subTitle;

  @SerializedName(value = "rewardAmount") protected double rewardAmount;

  @SerializedName(value = "expiresAt") private Date expiresDate;

  /**
   * Banner image url; blank values are treated as missing.
   */
  @SerializedName(value = "bannerImageUrl") private String bannerImageUrl;

  @SerializedName(value = "description") private String description;

  @SerializedName(value = "quickTask") private boolean quickTask;

  @SerializedName(value = "questions") private ArrayList<TaskQuestion> questions;

  @SerializedName(value = "bonusVideoRequired") private boolean bonusVideoRequired;

  public String getParseId() {
    return parseId;
  }

  public String getCampaignParseId() {
    return campaignParseId;
  }

  public String getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public double getRewardAmount() {
    return rewardAmount;
  }

  public String getBannerImageUrl() {
    // Whitespace-only urls such as "  " become null, so callers need only a null check.
    if (bannerImageUrl != null && bannerImageUrl.trim().length() == 0) return null;
    return bannerImageUrl;
  }

  public int getBannerImageId() {
    return 0;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList<TaskQuestion> getQuestions() {
    return questions;
  }

  public boolean isBonusVideoRequired() {
    return bonusVideoRequired;
  }

  public boolean isQuickTask() {
    return quickTask;
  }

  /**
   * Get the expires date of the task. A null value means
   * the task does not expire.
   *
   * @return Date when the offer expires.
   */
  public Date getExpiresDate() {
    return expiresDate;
  }

  /**
   * Orders by the raw parseId, with case; a null parseId on either side throws a
   * NullPointerException.
   */
  @Override public int compareTo(BaseTask another) {
    return this.parseId.compareTo(another.parseId);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BaseTask)) {
      // For null or a non-task object this is Object identity, so the result is false.
      return super.equals(o);
    } else {
      return this.parseId.equalsIgnoreCase(((BaseTask) o).parseId);
    }
  }

  /** Agrees with equals, which ignores the case of parseId. */
  @Override
  public int hashCode() {
    // String.valueOf maps a null parseId to "null" so hashing never throws; the ROOT locale keeps
    // lowercasing the same on every device.
    return String.valueOf(parseId).toLowerCase(Locale.ROOT).hashCode();
  }

  /**
   * This method will return true if the task has expired.
   *
   * @return true if the task has expired, otherwise false.
   */
  public boolean isExpired() {
    if (expiresDate == null) {
      return false;
    }
    // An epoch-zero date is treated like null: the task never expires.
    if (expiresDate.getTime() == 0) {
      return false;
    }
    return expiresDate.before(new Date());
  }

  public boolean hasLocation() {
    return false;
  }

  public Map<String, TaskQuestion> getQuestionMap() {
    Map<String, TaskQuestion> questionMap = new HashMap<>();
    for (TaskQuestion question : getQuestions()) {
      // With duplicate question ids the later question replaces the earlier one.
      questionMap.put(question.getQuestionId(), question);
    }
    return questionMap;
  }

  public List<TaskQuestion> getQuestionsThatHonorDependencies() {
    List<TaskQuestion> filteredQuestionList = new ArrayList<>();
    Map<String, TaskQuestion> questionMap = getQuestionMap();
    for (TaskQuestion question : getQuestions()) {
      // Keeps the original question order; only filtered-out questions are dropped.
      if (doesDependentQuestionHaveDependenciesSatisfied(question, questionMap)) {
        filteredQuestionList.add(question);
      }
    }
    return filteredQuestionList;
  }

  private boolean doesDependentQuestionHaveDependenciesSatisfied(TaskQuestion question,
      Map<String, TaskQuestion> questionMap) {
    boolean allSolved = true;
    String dependencyQuestionID = question.getDependencyQuestionID();
    if (dependencyQuestionID != null) {
      TaskQuestion dependencyQuestion = questionMap.get(question.getDependencyQuestionID());
      // The question is hidden if its parent id is unknown, the parent is itself hidden (checked
      // recursively up the chain), or the parent's dependency answer is not among this question's
      // accepted answers. Example: Q2 depends on Q1 accepting ["yes"]; Q1 answered "no" hides Q2
      // and any question depending on Q2.
      if (dependencyQuestion == null
          || !doesDependentQuestionHaveDependenciesSatisfied(dependencyQuestion, questionMap)
          || !question.getDependencyAppropriateAnswers()
          .contains(dependencyQuestion.getAnswer().getDependencyAnswer())) {
        allSolved = false;
      }
    }
    return allSolved;
  }

  public List<String> getQuestionIDsThatHonorDependencies() {
    List<TaskQuestion> filteredQuestionList = getQuestionsThatHonorDependencies();
    List<String> questionIDList = new ArrayList<>();
    for (TaskQuestion question : filteredQuestionList) {
      questionIDList.add(question.getQuestionId());
    }
    return questionIDList;
  }

  public List<String> getExamplePhotos() {
    return new ArrayList<>();
  }

  public String getExamplePhotosUrl() {
    return null;
  }

  public boolean isDailyPoll() {
    return false;
  }

}
