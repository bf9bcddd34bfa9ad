package com.priratix.model;

import java.io.Serializable;

/**
 * The answer class
 */
public class Answer implements Serializable {

  /**
   * Kept fixed so instances serialized earlier still deserialize. Every field is a primitive or a
   * String, so default serialization covers the whole object.
   */
  public static final long serialVersionUID = 979345683647343L;

  private boolean isNotFound;

  /**
   * yes or no response answer.
   */
  private boolean yes;

  /**
   * Choices answer.
   */
  private String answers;

  /**
   * For dependency questions
   */
  private String dependencyAnswer;
  /**
   * Number,Number range answer.
   */
  private double number = -1;

  /**
   * Price answers.
   */
  private double regularPrice = -1;
  /**
   * Like number and regularPrice, these prices start at -1 rather than 0. A price that was never
   * set reads as -1, so a real 0 stays distinct.
   */
  private double quantityPrice = -1;
  private double salePrice = -1;

  /**
   * Stored photo data.
   */

  private String photoPath;
  private String photoAttachmentParseId;

  /**
   * Non choice string attribute answer.
   */
  private String stringAnswer;

  /**
   * If the user is interested.
   */
  private boolean isInterest;

  private String photoThumbnail;
  private String userSocialId;
  private String socialPostId;

  /**
   * Return true if the answer was marked as not found.
   *
   * @return If not found.
   */
  public boolean isNotFound() {
    return isNotFound;
  }

  /**
   * Set to true if the answer was not found.
   *
   * @param notFound Not Found result.
   */
  public void setNotFound(boolean notFound) {
    isNotFound = notFound;
  }

  /**
   * If answered "yes".
   *
   * @return yes response answer.
   */
  public boolean isYes() {
    return yes;
  }

  /**
   * Set the yes response answer.
   *
   * @param yes The yes answer.
   */
  public void setYes(boolean yes) {
    this.yes = yes;
  }

  /**
   * The choices answers.
   *
   * @return Choices answer.
   */
  public String getAnswers() {
    return answers;
  }

  /**
   * Choices answers.
   *
   * @param answers The choices answer.
   */
  public void setAnswers(String answers) {
    this.answers = answers;
  }

  /**
   * The number attribute answer.
   *
   * @return The number answer.
   */
  public double getNumber() {
    // Returns -1 when setNumber was never called.
    return number;
  }

  /**
   * Number type answer.
   *
   * @param number The number answer.
   */
  public void setNumber(double number) {
    this.number = number;
  }

  public double getRegularPrice() {
    return regularPrice;
  }

  public void setRegularPrice(double regularPrice) {
    this.regularPrice = regularPrice;
  }

  public double getQuantityPrice() {
    return quantityPrice;
  }

  public void setQuantityPrice(double quantityPrice) {
    this.quantityPrice = quantityPrice;
  }

  public double getSalePrice() {
    return salePrice;
  }

  public void setSalePrice(double salePrice) {
    this.salePrice = salePrice;
  }


  /**
   * The photo path.
   *
   * @return The photo path.
   */

  public String getPhotoPath() {
    return photoPath;
  }

  public void setPhotoPath(String photoPath) {
    this.photoPath = photoPath;
  }

  public String getPhotoAttachmentParseId() {
    return photoAttachmentParseId;
  }

  public void setPhotoAttachmentParseId(String photoAttachmentParseId) {
    this.photoAttachmentParseId = photoAttachmentParseId;
  }

  /**
   * The string attribute answer.
   *
   * @return String answer.
   */
  public String getStringAnswer() {
    return stringAnswer;
  }

  /**
   * The string attribute answer.
   *
   * @param stringAnswer Attribute answer
   */
  public void setStringAnswer(String stringAnswer) {
    this.stringAnswer = stringAnswer;
  }

  /**
   * Return true if user interested.
   *
   * @return If user interested.
   */
  public boolean isInterest() {
    return isInterest;
  }

  /**
   * Update user interested
   *
   * @param isInterest If user interested
   */
  public void setInterest(boolean isInterest) {
    this.isInterest = isInterest;
  }

  public String getPhotoThumbnail() {
    return photoThumbnail;
  }

  public void setPhotoThumbnail(String photoThumbnail) {
    this.photoThumbnail = photoThumbnail;
  }

  public String getUserSocialId() {
    return userSocialId;
  }

  public void setUserSocialId(String userSocialId) {
    this.userSocialId = userSocialId;
  }

  public String getSocialPostId() {
    return socialPostId;
  }

  public void setSocialPostId(String socialPostId) {
    this.socialPostId = socialPostId;
  }

  public String getDependencyAnswer() {
    // BaseTask checks this value against a dependent question's accepted answers. That check
    // decides whether the dependent question is kept.
    return dependencyAnswer;
  }

  public void setDependencyAnswer(String dependencyAnswer) {
    this.dependencyAnswer = dependencyAnswer;
  }
}
