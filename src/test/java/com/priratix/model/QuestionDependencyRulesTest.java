/*
 * Parses a four-question task with Gson, sets the answers of the first two questions, and reads
 * which question ids the dependency rule lets through. It runs under plain JUnit because no
 * Android code is involved.
 */
package com.priratix.model;

import static org.junit.Assert.assertEquals;

import com.priratix.util.GsonFactory;

import java.util.List;

import org.junit.Test;

/** The dependency rule TaskOverviewActivity shows questions by: a whole chain must hold, each link its value. */
public class QuestionDependencyRulesTest {

    private static final String TASK = "{\"parseId\": \"t1\", \"questions\": ["
            + "{\"objectId\": \"found\", \"className\": \"BooleanQuestion\"},"
            + "{\"objectId\": \"placement\", \"className\": \"ChoiceQuestion\","
            + " \"dependency\": {\"previousQuestionId\": \"found\", \"appropriateValues\": [\"true\"]}},"
            + "{\"objectId\": \"neighbours\", \"className\": \"ChoiceQuestion\","
            + " \"dependency\": {\"previousQuestionId\": \"placement\", \"appropriateValues\": [\"Top shelf\", \"Eye level\"]}},"
            + "{\"objectId\": \"orphan\", \"className\": \"StringQuestion\","
            + " \"dependency\": {\"previousQuestionId\": \"elsewhere\", \"appropriateValues\": [\"true\"]}}]}";

    /**
     * Each call parses a fresh task, so answers never carry over between cases.
     */
    private static List<String> shownFor(String found, String placement) {
        WorkTask task = GsonFactory.createDateGson().fromJson(TASK, WorkTask.class);
        task.getQuestionMap().get("found").getAnswer().setDependencyAnswer(found);
        task.getQuestionMap().get("placement").getAnswer().setDependencyAnswer(placement);
        return task.getQuestionIDsThatHonorDependencies();
    }

    @Test
    public void aQuestionShowsOnlyWhenEachLinkOfItsChainHoldsAnAppropriateAnswer() {
        // With true and Eye level every link holds. Bottom shelf breaks the last link. false
        // breaks the first link, which also hides neighbours even though Top shelf would satisfy
        // its own link. orphan never shows, because its previous question is not in the task.
        assertEquals(List.of("found", "placement", "neighbours"), shownFor("true", "Eye level"));
        assertEquals(List.of("found", "placement"), shownFor("true", "Bottom shelf"));
        assertEquals(List.of("found"), shownFor("false", "Top shelf"));
    }
}
