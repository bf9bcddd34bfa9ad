package com.priratix.model;

import android.content.Context;

import com.priratix.AppContext;
import com.priratix.R;
import com.priratix.enums.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * A task shown in the task list, built either from a campaign map with questions or from an
 * offerwall name alone. Equality, hashing and ordering use parseId, so two tasks with the same
 * parseId count as one in sets and maps; equality and hashing of offerwall tasks use their name.
 */
@SuppressWarnings("WeakerAccess")
public class Task2 implements Serializable, Comparable<Task2> {

    /**
     * Changing this value makes previously serialized Task2 instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Regex for a literal pipe, meant for String.split. The backslash escapes '|'; an unescaped
     * "|" is an empty alternation and would split between every character.
     */
    public static final String SPLIT_SEPARATOR = "\\|";

    private String campaignParseId;
    private String parseId;
    private String auditType;
    private String storeName;
    private String address;
    private double latitude;
    private double longitude;
    private String city;
    private String businessLogo;
    private String bannerImageUrl;
    private String tagLine;

    // A task is either backed by a campaign with questions, or it is an "offerwall task" that is
    // rendered like a campaign task but only carries display details for the named offerwall.
    private String offerwallName;

    private String business;
    private String product;
    private String description;
    private String examplePhotosUrl;
    private List<String> examplePhotos;
    private String submitDate;
    private Date expiresAt;
    private boolean dailyPoll;
    private double reward;

    // Whether the campaign associated with this task is a quick task.
    private boolean quickTask = false;

    // Whether a bonus video is required for this task.
    private boolean bonusVideoRequired = true;

    private List<Question> questions;
    private int photoQuestionCount;
    private int socialQuestionCount;
    private int otherQuestionCount;

    private int bannerImageId;

    /**
     * Constructor for tasks built from a map of task details.  Entries of type "offerwall" are set
     * up as offerwall tasks by their name, all others as campaign-backed tasks.
     *
     * @param taskData A map of task details.
     */
    @SuppressWarnings("unchecked")
    public Task2(Map<String, Object> taskData) {
        // The "type" key must be present, or this throws NullPointerException. Any value other
        // than "offerwall" is parsed as a campaign task.
        boolean isOfferwallTask = ((String) taskData.get("type")).equals("offerwall");

        if (isOfferwallTask) {
            // Offerwall tasks get no parseId, campaign or questions. compareTo and the question
            // methods need those values.
            updateOfferwallTaskForOfferwallName((String) taskData.get("name"));
        } else {
            updateTaskWithBasicInfo(taskData);
        }
    }

    /**
     * Constructor for tasks that are offerwall tasks, not campaign-backed tasks.
     *
     * @param offerwallName The name of the offerwall that this task should be associated with.  If
     *                      the name does not match an expected offerwall, the task gets no reward.
     */
    public Task2(String offerwallName) {
        updateOfferwallTaskForOfferwallName(offerwallName);
    }

    public boolean isQuickTask() {
        return quickTask;
    }

    public boolean isBonusVideoRequired() {
        return bonusVideoRequired;
    }

    public String getParseId() {
        return parseId;
    }

    public String getCampaignParseId() {
        return campaignParseId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getBusiness() {
        return business;
    }

    public String getProduct() {
        return product;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public double getReward() {
        return reward;
    }

    public String getAuditType() {
        return auditType;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public int getPhotoQuestionCount() {
        return photoQuestionCount;
    }

    public int getSocialQuestionCount() {
        return socialQuestionCount;
    }

    public int getOtherQuestionCount() {
        return otherQuestionCount;
    }

    public String getExamplePhotosUrl() {
        return examplePhotosUrl;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getTagLine() {
        return tagLine;
    }

    public String getOfferwallName() {
        return offerwallName;
    }

    public int getBannerImageId() {
        return bannerImageId;
    }

    public boolean isDailyPoll() {
        return dailyPoll;
    }

    /**
     * A null date and the epoch (time 0) both mean no expiry. Otherwise the task is expired once
     * that moment is before the device clock.
     */
    public boolean isExpired() {
        if (expiresAt == null) {
            return false;
        }

        if (expiresAt.getTime() == 0) {
            return false;
        }

        return expiresAt.before(new Date());
    }

    /**
     * A null list is replaced with an empty one so callers can always iterate. The stored list
     * itself is returned, so changes made by callers are kept.
     */
    public List<String> getExamplePhotos() {
        if (examplePhotos == null) {
            examplePhotos = new ArrayList<>();
        }
        return examplePhotos;
    }

    /**
     * Either coordinate being exactly 0 counts as no location. Tasks parsed without "coordinates"
     * keep both at 0 and so report no location.
     */
    public boolean hasLocation() {
        return (latitude != 0 && longitude != 0);
    }

    /** Compares the input task with this task using the parse id. */
    @Override
    public int compareTo(Task2 otherTask) {
        // Orders by the parseId string, which matches equals. Both tasks must have a non-null
        // parseId.
        return this.parseId.compareTo(otherTask.parseId);
    }

    /**
     * Builds a map of the task's questions and keeps only those whose dependencies are honored,
     * i.e. the answer given to the question they depend on is one of their appropriate answers.
     *
     * @return List of questions that have their dependencies satisfied.
     */
    public List<Question> getQuestionsThatHonorDependencies() {
        // Keeps the original question order and drops questions whose dependency is unmet.
        // questions must be set, which happens only when the campaign carried a "questions" list.
        List<Question> result = new ArrayList<>();
        Map<String, Question> questionMap = getQuestionMap();

        for (Question question : questions) {
            if (doesDependentQuestionHaveDependenciesSatisfied(question, questionMap)) {
                result.add(question);
            }
        }
        return result;
    }

    /**
     * Based on the return value from getQuestionsThatHonorDependencies, returns a list of questions
     * that have their dependencies satisfied
     *
     * @return List of question Ids that have their dependencies satisfied
     */
    public List<String> getQuestionIDsThatHonorDependencies() {
        // Ids come in the same order as getQuestionsThatHonorDependencies.
        List<Question> questionList = getQuestionsThatHonorDependencies();
        List<String> result = new ArrayList<>();
        for (Question question : questionList) {
            result.add(question.getQuestionId());
        }
        return result;
    }

    /**
     * Checks to see if a questions dependencies have been satisfied based on it's dependency answer
     * and the answer given to the question that it's dependent on. If the answer is appropriate then
     * the question has it's dependencies satisfied but if the dependency answer was inappropriate
     * then the question does not have its dependencies satisfied
     *
     * @param question    Question whose dependency is going to be checked
     * @param questionMap A map of the task's questions keyed by their ids
     *
     * @return true if the question has its dependencies satisfied.  Note that true is also returned
     * if the question has no dependency at all.
     */
    private boolean doesDependentQuestionHaveDependenciesSatisfied(Question question, Map<String, Question> questionMap) {
        // Recursive check: a question passes only if its parent is in the map, the parent passes
        // too, and the parent's dependency answer is in this question's appropriate answers.
        // Example: Q3 depends on Q2 and Q2 on Q1; if Q1's answer hides Q2, then Q3 is hidden
        // whatever Q2 holds. Dependencies must not form a cycle, since a cycle would recurse
        // without end.
        if (question.getDependencyQuestionID() != null) {
            Question questionThatTheInputQuestionDependsOn = questionMap.get(question.getDependencyQuestionID());

            // A parent id that is not among this task's questions hides the question.
            return (questionThatTheInputQuestionDependsOn != null
                    && doesDependentQuestionHaveDependenciesSatisfied(questionThatTheInputQuestionDependsOn, questionMap)
                    && (question.getDependencyAppropriateAnswers().contains(questionThatTheInputQuestionDependsOn.getAnswer().getDependencyAnswer())));
        } else {
            return true;
        }
    }

    /**
     * This step first gets all the questions from the campaign and adds them to a <String, Question>
     * Map with questionID as the key identifier in the map.
     *
     * @return The map we created
     */
    public Map<String, Question> getQuestionMap() {
        // If two questions share an id, the later one wins.
        Map<String, Question> questionMap = new HashMap<>();
        for (Question question : this.getQuestions()) {
            questionMap.put(question.getQuestionId(), question);
        }
        return questionMap;
    }

    /** Compare by parse ID value; offerwall tasks, which have none, by offerwall name */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Task2) {
            Task2 otherTask = (Task2) o;
            return this.parseId != null ? this.parseId.equals(otherTask.parseId)
                    : otherTask.parseId == null && Objects.equals(this.offerwallName, otherTask.offerwallName);
        }

        return false;
    }

    /** Compare parse ID's value, or the offerwall name of an offerwall task */
    @Override
    public int hashCode() {
        return this.parseId != null ? this.parseId.hashCode() : Objects.hashCode(this.offerwallName);
    }

    /** This method is used to update the original task with the new tasks changes */
    public void updateForNewTask(Task2 task) {

        // Questions are not updated.
        this.campaignParseId = task.campaignParseId;
        // Besides questions, parseId, city, description, reward, submitDate and the offerwall
        // fields also keep their old values. examplePhotos becomes the other task's list itself,
        // not a copy.
        this.auditType = task.auditType;
        this.storeName = task.storeName;
        this.address = task.address;
        this.latitude = task.latitude;
        this.longitude = task.longitude;
        this.businessLogo = task.businessLogo;
        this.bannerImageUrl = task.bannerImageUrl;
        this.tagLine = task.tagLine;
        this.business = task.business;
        this.product = task.product;
        this.examplePhotosUrl = task.examplePhotosUrl;
        this.examplePhotos = task.examplePhotos;
        this.dailyPoll = task.dailyPoll;
        this.expiresAt = task.expiresAt;
        this.quickTask = task.quickTask;
        this.bonusVideoRequired = task.bonusVideoRequired;
    }

    /**
     * The "campaign" map must be present. rewardAmount, dailyPoll, bonusVideoRequired and
     * isQuickTask are unboxed, so each must be present with the matching boxed type (numbers as
     * Double), or this throws.
     */
    @SuppressWarnings("unchecked")
    private void updateTaskWithBasicInfo(Map<String, Object> taskData) {
        Map<String, Object> campaignData = (Map<String, Object>) taskData.get("campaign");
        campaignParseId = (String) campaignData.get("objectId");
        // parseId must be set before updateTaskWithQuestions runs, because that method copies it
        // into every question as the task id.
        parseId = (String) taskData.get("objectId");
        address = (String) taskData.get("address");
        storeName = (String) taskData.get("locationName");
        city = (String) taskData.get("cityAddress");

        // Coordinates may be missing
        Map<String, Object> latitudeLongitude = (Map<String, Object>) taskData.get("coordinates");
        if (latitudeLongitude != null) {
            // When "coordinates" is present, both values must be Doubles. When it is absent, both
            // stay 0 and hasLocation returns false.
            latitude = (Double) latitudeLongitude.get("latitude");
            longitude = (Double) latitudeLongitude.get("longitude");
        }

        auditType = (String) campaignData.get("auditType");
        business = (String) campaignData.get("businessName");
        examplePhotos = (List<String>) campaignData.get("examplePhotos");
        tagLine = (String) campaignData.get("tagLine");
        product = (String) campaignData.get("productName");
        reward = (Double) campaignData.get("rewardAmount");
        description = (String) campaignData.get("summary");
        bannerImageUrl = (String) campaignData.get("bannerImageUrl");
        dailyPoll = (Boolean) campaignData.get("dailyPoll");
        examplePhotosUrl = (String) campaignData.get("examplePhotosUrl");

        // Business icon may be missing
        Map<String, Object> businessIcon = (Map<String, Object>) campaignData.get("businessIcon");
        if (businessIcon != null) {
            businessLogo = (String) businessIcon.get("url");
        }

        Double expiresAtSeconds = (Double) campaignData.get("expiresAt");
        if (expiresAtSeconds != null) {
            // expiresAt arrives in seconds, while Date takes milliseconds. Example: 1500000000.5 s
            // becomes 1500000000500 ms. The long cast drops any fraction of a millisecond.
            this.expiresAt = new Date((long) (expiresAtSeconds * 1000));
        }

        // These two keys overwrite the field defaults (bonus video required, not a quick task), so
        // both must be present.
        bonusVideoRequired = (Boolean) campaignData.get("bonusVideoRequired");
        quickTask = (Boolean) campaignData.get("isQuickTask");

        updateTaskWithQuestions(campaignData);
    }

    @SuppressWarnings("unchecked")
    private void updateTaskWithQuestions(Map<String, Object> campaignData) {
        // Without a "questions" list, questions stays null and all three counts stay 0.
        List<Map<String, Object>> questionListCampaign = (List<Map<String, Object>>) campaignData.get("questions");

        // If there are questions
        if (questionListCampaign != null) {
            List<Question> questions = new ArrayList<>();
            int photoQuestionCount = 0;
            int otherQuestionCount = 0;

            // Iterate through each question from the campaign
            for (Map<String, Object> questionData : questionListCampaign) {
                // Parse the question into a local question object
                Question question = parseQuestion(questionData);
                // Questions keep the campaign's order.
                questions.add(question);

                // Update the task id reference in the sub question
                question.setTaskId(parseId);

                // Increment either the photo or other question type count
                QuestionType questionType = QuestionType.fromValue(question.getType());
                if (questionType != null) {
                    switch (questionType) {
                        case STOPWATCH:
                        case CHOICE:
                        case NUMBER:
                        case PRICE:
                        case STRING:
                        case BOOLEAN:
                        case AB:
                            otherQuestionCount += 1;
                            break;
                        case PHOTO:
                            photoQuestionCount += 1;
                            break;
                    }
                } else {
                    // Unknown question types count as other questions
                    otherQuestionCount += 1;
                }
            }

            this.questions = questions;
            this.photoQuestionCount = photoQuestionCount;
            // Always 0 here, because no parsed question type is counted as social.
            this.socialQuestionCount = 0;
            this.otherQuestionCount = otherQuestionCount;
        }
    }

    @SuppressWarnings("unchecked")
    private Question parseQuestion(Map<String, Object> questionData) {
        Question question = new Question();
        question.setQuestionId((String) questionData.get("objectId"));
        question.setType((String) questionData.get("className"));
        // Whenever currency is present, className must be present too, or the NUMBER check below
        // throws NullPointerException.
        question.setCurrency((String) questionData.get("currency"));

        // If there is a currency, the question type was parsed down as a number
        // However, if there is a currency, then it is actually a price
        // So modify the question to set its type as a price
        if (question.getCurrency() != null && question.getType().equals(QuestionType.NUMBER.getValue())) {
            question.setType(QuestionType.PRICE.getValue());
        }

        question.setQuestion((String) questionData.get("prompt"));

        Map<String, String> photoMap = (Map<String, String>) questionData.get("photo");

        if (photoMap != null) {
            question.setPhoto(photoMap.get("url"));
        }

        Boolean multipleChoice = (Boolean) questionData.get("choiceOneOrMore");

        if (multipleChoice != null) {
            // "choiceOneOrMore" true means several choices are allowed, so single choice is its
            // negation. An absent key leaves the Question's own default.
            question.setSingleChoice(!multipleChoice);
        }

        StringBuilder possibleAnswers = new StringBuilder();
        List<String> possibleAnswerList = (List<String>) questionData.get("possibleAnswers");
        if (possibleAnswerList != null) {
            for (String possibleAnswer : possibleAnswerList) {
                possibleAnswers.append(possibleAnswer);
                possibleAnswers.append(SPLIT_SEPARATOR);
            }
            if (possibleAnswers.length() > 0) {
                possibleAnswers.deleteCharAt(possibleAnswers.length() - 1);
            }

            // Stored in List.toString form: ["Red", "Blue"] becomes "[Red, Blue]", and an empty
            // list becomes "[]".
            question.setPossibleAnswers(possibleAnswerList.toString());
        }

        question.setSocialContent((String) questionData.get("content"));
        question.setSocialType((String) questionData.get("type"));
        question.setChoiceACaption((String) questionData.get("choiceACaption"));
        question.setChoiceBCaption((String) questionData.get("choiceBCaption"));
        question.setChoiceA((String) questionData.get("choiceA"));
        question.setChoiceB((String) questionData.get("choiceB"));
        Map<String, Object> dependencyMap = (Map<String, Object>) questionData.get("dependency");
        if (dependencyMap != null) {
            question.setDependencyQuestionID((String) dependencyMap.get("previousQuestionId"));
            // These values are matched with contains, that is with equals, against the parent's
            // dependency answer. Their type must therefore match that answer's type.
            question.setDependencyAppropriateAnswers((List) dependencyMap.get("appropriateValues"));
        }
        return question;
    }

    /**
     * Based on the offerwall name of this object, assigns a random reward, the display strings and
     * the banner image for that offerwall.
     *
     * @param offerwallName The name of the offerwall associated with this task.
     */
    private void updateOfferwallTaskForOfferwallName(String offerwallName) {
        this.offerwallName = offerwallName;

        // Both are read before the name is checked, so they are needed even for names that end
        // with no reward.
        Context context = AppContext.getContext();
        String firstName = AppContext.getCurrentUser().getFirstName();

        // Random reward from 0.500 to 0.999 in steps of 0.001: nextInt(500) gives 0..499, so 123
        // gives 623 / 1000.0 = 0.623. A new value is drawn for every instance, so the same
        // offerwall can show different rewards.
        reward = (500 + new Random().nextInt(500)) / 1000.0;

        // Names match exactly and are case-sensitive; a null name throws NullPointerException
        // here. Most entries format the user's first name into the type string, but the "vungle"
        // and "dailysweepstakes" entries do not.
        if (this.offerwallName.equals("trialpay")) {
            auditType = context.getString(R.string.new_task_type_third_party_trialpay, firstName);
            business = context.getString(R.string.new_task_name_third_party_trialpay);
            tagLine = context.getString(R.string.new_task_tag_third_party_trialpay);
            bannerImageId = R.drawable.banner_trialpay;
        } else if (this.offerwallName.equals("supersonic")) {
            auditType = context.getString(R.string.new_task_type_third_party_supersonic, firstName);
            business = context.getString(R.string.new_task_name_third_party_supersonic);
            tagLine = context.getString(R.string.new_task_tag_third_party_supersonic);
            bannerImageId = R.drawable.banner_supersonic;
        } else if (this.offerwallName.equals("aarki")) {
            auditType = context.getString(R.string.new_task_type_third_party_aarki, firstName);
            business = context.getString(R.string.new_task_name_third_party_aarki);
            tagLine = context.getString(R.string.new_task_tag_third_party_aarki);
            bannerImageId = R.drawable.banner_aarki;
        } else if (this.offerwallName.equals("vungle")) {
            auditType = context.getString(R.string.new_task_type_third_party_watch_and_earn);
            business = context.getString(R.string.new_task_name_third_party_vungle);
            tagLine = context.getString(R.string.new_task_tag_third_party_vungle);
            bannerImageId = R.drawable.banner_vungle;
        } else if (this.offerwallName.equals("peanut")) {
            auditType = context.getString(R.string.new_task_type_third_party_peanut, firstName);
            business = context.getString(R.string.new_task_name_third_party_peanut);
            tagLine = context.getString(R.string.new_task_tag_third_party_peanut);
            bannerImageId = R.drawable.banner_peanut;
        } else if (this.offerwallName.equals("nativex")) {
            auditType = context.getString(R.string.new_task_type_third_party_nativex, firstName);
            business = context.getString(R.string.new_task_name_third_party_nativex);
            tagLine = context.getString(R.string.new_task_tag_third_party_nativex);
            bannerImageId = R.drawable.banner_nativex;
        } else if (this.offerwallName.equals("clicksmob")) {
            auditType = context.getString(R.string.new_task_type_third_party_clicksmob, firstName);
            business = context.getString(R.string.new_task_name_third_party_clicksmob);
            tagLine = context.getString(R.string.new_task_tag_third_party_clicksmob);
            bannerImageId = R.drawable.banner_aarki;
        } else if (this.offerwallName.equals("cactusmedia")) {
            auditType = context.getString(R.string.new_task_type_third_party_cactusmedia, firstName);
            business = context.getString(R.string.new_task_name_third_party_cactusmedia);
            tagLine = context.getString(R.string.new_task_tag_third_party_cactusmedia);
            bannerImageId = R.drawable.banner_cactusmedia;
        } else if (this.offerwallName.equals("personaly")) {
            auditType = context.getString(R.string.new_task_type_third_party_personaly, firstName);
            business = context.getString(R.string.new_task_name_third_party_personaly);
            tagLine = context.getString(R.string.new_task_tag_third_party_personaly);
            bannerImageId = R.drawable.banner_personaly;
        } else if (this.offerwallName.equals("dailysweepstakes")) {
            auditType = context.getString(R.string.new_task_type_third_party_dailysweepstakes);
            business = context.getString(R.string.new_task_name_third_party_dailysweepstakes);
            tagLine = context.getString(R.string.new_task_tag_third_party_dailysweepstakes);
            bannerImageId = R.drawable.banner_dailysweepstakes;
        } else if (this.offerwallName.equals("watch_trending_videos")) {
            auditType = "Trending Videos";
            business = "Daily Dozen";
            tagLine = "New Videos Daily";
            bannerImageId = R.drawable.banner_trending_videos;
        } else {
            // Unrecognized offerwalls get no reward.
            reward = 0;
        }

    }
}
