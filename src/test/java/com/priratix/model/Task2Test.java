/*
 * Builds Task2 objects from hand-made maps shaped like the backend's task and campaign data, or
 * from an offerwall name alone. The tests check the derived values: expiry, question counts and
 * types, and the dependency chain as answers change. They also check what updateForNewTask takes
 * from a newer task, and the user-dependent text and equality of offerwall tasks.
 */
package com.priratix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 35: Task2 from a campaign map or an offerwall name, its dependencies and updateForNewTask. */
@RunWith(RobolectricTestRunner.class)
public class Task2Test {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    /**
     * Reads alternating key and value arguments. Keys must be Strings and the count must be even,
     * or the cast or the pairs[i + 1] read throws.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> question(String id, String className, Object... more) {
        // The extra pairs go in first, so objectId and className always override the same keys in
        // more.
        Map<String, Object> question = map(more);
        question.put("objectId", id);
        question.put("className", className);
        return question;
    }

    /**
     * Six questions: q1 to q3 have no dependency, q4 needs q1 answered yes, q5 needs q4 answered
     * taken, and q6 hangs on a question id absent from the task.
     */
    private static Task2 task(String id, String business, double expiresAtSeconds) {
        List<Object> questions = new ArrayList<>();
        questions.add(question("q1", "BooleanQuestion", "prompt", "Is it on the shelf?"));
        questions.add(question("q2", "NumberQuestion", "currency", "USD"));
        questions.add(question("q3", "NumberQuestion"));
        questions.add(question("q4", "PhotoQuestion", "choiceOneOrMore", true,
                "dependency", map("previousQuestionId", "q1", "appropriateValues", Arrays.asList("yes"))));
        questions.add(question("q5", "VideoQuestion",
                "dependency", map("previousQuestionId", "q4", "appropriateValues", Arrays.asList("taken"))));
        questions.add(question("q6", "StringQuestion", "possibleAnswers", List.of(),
                "dependency", map("previousQuestionId", "gone", "appropriateValues", Arrays.asList("yes"))));
        Map<String, Object> campaign = map("objectId", "c-" + id, "auditType", "Shelf Audit", "businessName", business,
                "rewardAmount", 2.5, "dailyPoll", false, "bonusVideoRequired", false, "isQuickTask", true,
                "expiresAt", expiresAtSeconds, "businessIcon", map("url", "http://127.0.0.1/icon.png"),
                "questions", questions);
        return new Task2(map("type", "work", "objectId", id, "locationName", "Market St", "campaign", campaign,
                "coordinates", map("latitude", 37.7849, "longitude", -122.4074)));
    }

    @Test
    public void campaignTaskCountsTypesAndHonorsDependencies() {
        Task2 task = task("t1", "Bean There", 1500000000.5);
        assertTrue(task.isExpired());
        assertTrue(task.hasLocation() && task.isQuickTask() && !task.isBonusVideoRequired());
        // expiresAt is in seconds as a double, so 1500000000.5 becomes 1500000000500 ms, keeping
        // the fraction.
        assertEquals(1500000000500L, task.getExpiresAt().getTime());
        assertEquals(2.5, task.getReward(), 0);
        assertEquals("http://127.0.0.1/icon.png", task.getBusinessLogo());
        // Only q4 counts as a photo question, and the other five, the video question included,
        // count as other.
        assertEquals(1, task.getPhotoQuestionCount());
        assertEquals(5, task.getOtherQuestionCount());
        // q2 carries a currency, which turns its type into PriceQuestion, while q3 without one
        // stays NumberQuestion.
        assertEquals("PriceQuestion", task.getQuestions().get(1).getType());
        assertEquals("NumberQuestion", task.getQuestions().get(2).getType());
        assertFalse(task.getQuestions().get(3).isSingleChoice());
        assertEquals("t1", task.getQuestions().get(3).getTaskId());
        // An empty possibleAnswers list comes back as the string [].
        assertEquals("[]", task.getQuestions().get(5).getPossibleAnswers());

        // Before any answer only q1 to q3 pass, and q6 never does.
        assertEquals(List.of("q1", "q2", "q3"), task.getQuestionIDsThatHonorDependencies());
        Map<String, Question> questions = task.getQuestionMap();
        questions.get("q1").getAnswer().setDependencyAnswer("yes");
        questions.get("q4").getAnswer().setDependencyAnswer("taken");
        assertEquals(List.of("q1", "q2", "q3", "q4", "q5"), task.getQuestionIDsThatHonorDependencies());
        // Changing q1 to no drops q4 and, through the chain, q5, even though q4 still holds taken.
        questions.get("q1").getAnswer().setDependencyAnswer("no");
        assertEquals(List.of("q1", "q2", "q3"), task.getQuestionIDsThatHonorDependencies());
    }

    @Test
    public void updateForNewTaskTakesTheNewDetailsButKeepsIdentityAndQuestions() {
        Task2 task = task("t1", "Bean There", 1500000000.5);
        List<Question> questions = task.getQuestions();
        // The expiry, business and campaign come from t2, while the parse id and the question list
        // stay those of t1.
        task.updateForNewTask(task("t2", "Bean There Coffee", 4102444800.0));
        assertFalse(task.isExpired());
        assertEquals("Bean There Coffee", task.getBusiness());
        assertEquals("c-t2", task.getCampaignParseId());
        assertEquals("t1", task.getParseId());
        assertEquals(questions, task.getQuestions());
    }

    @Test
    public void offerwallTaskFromItsName() throws Exception {
        // The audit type text reads the current user's first name, so a user is created and its
        // session made current first.
        ParseUser.become(Backend.newUser(new JSONObject().put("firstName", "Ann")).getString("sessionToken"));
        Task2 trialpay = new Task2(map("type", "offerwall", "name", "trialpay"));
        assertEquals("Ann, try a product", trialpay.getAuditType());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_task_name_third_party_trialpay),
                trialpay.getBusiness());
        assertEquals(R.drawable.banner_trialpay, trialpay.getBannerImageId());
        // Only the range of the reward is fixed, not its value.
        assertTrue(trialpay.getReward() >= 0.5 && trialpay.getReward() <= 0.999);

        Task2 unknown = new Task2("unknownwall");
        assertEquals("unknownwall", unknown.getOfferwallName());
        assertEquals(0, unknown.getReward(), 0);
        // Two tasks built from the same unknown name are equal, so the set keeps one of them
        // beside the named task, giving size 2.
        assertEquals(2, new HashSet<>(Arrays.asList(trialpay, unknown, new Task2("unknownwall"))).size());
    }
}
