/*
 * Exercises TaskOverviewActivity on a real fetched work task. The helper signs a user in, loads
 * the mobile config, places the device's last known GPS fix and fetches the tasks near a fixed
 * point. Each test then opens the overview by the task's id. One test submits from beside the task
 * and checks that the task leaves the repository and a completion is stored with the device's
 * position. The other submits from far away, expects the refusal text with the task kept, and then
 * opens the screen with no id.
 */
package com.priratix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.R;
import com.priratix.model.WorkTask;
import com.priratix.repository.TaskRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: task overview and completion. */
@RunWith(RobolectricTestRunner.class)
public class TaskOverviewActivityTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    /** A signed-in user with the device at a location; the work task at Market St, fetched by the app. */
    private WorkTask nearbyTaskWithDeviceAt(double latitude, double longitude) throws Exception {
        Backend.signIn(new JSONObject().put("auth0_userId", "auth0|overview")); // the ad throttle's user group reads it
        Outcome<com.priratix.model.MobileConfig> config = new Outcome<>();
        TaskRepository.getInstance().fetchMobileConfig(config); // as LaunchActivity does
        // Awaited before going on, so the config is in place when the tasks are fetched.
        config.await();
        // The fix gets a current timestamp and an enabled GPS provider. The first test later finds
        // this same position stored as the submitted location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The search centre is fixed regardless of where the device is placed, so both tests get
        // the same task even when the device is far away.
        Location market = new Location("test");
        market.setLatitude(37.7849);
        market.setLongitude(-122.4074);
        Outcome<Object> fetched = new Outcome<>();
        TaskRepository.getInstance().fetchNearbyWorkTasks(market, 1.0, true, fetched);
        // Takes the first fetched task. list() throws if the fetch failed, and an empty result
        // fails here with an index error.
        return fetched.await().<WorkTask>list().get(0);
    }

    /**
     * With a null id no extra is put, which is how the second test reaches the not-found state.
     */
    private TaskOverviewActivity open(String taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOverviewActivity.class);
        if (taskId != null) {
            intent.putExtra("EXTRA_TASK_ID", taskId);
        }
        return Robolectric.buildActivity(TaskOverviewActivity.class, intent).setup().get();
    }

    private static List<String> shownQuestions(TaskOverviewActivity activity) {
        LinearLayout list = activity.findViewById(R.id.question_list);
        List<String> prompts = new ArrayList<>();
        // Every child of the question list is read as a TextView, in display order, so a child of
        // another type would fail the cast.
        for (int i = 0; i < list.getChildCount(); i++) {
            prompts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return prompts;
    }

    @Test
    public void showsTheQuestionsThatHonorTheirDependenciesAndCompletesTheTaskAtItsLocation() throws Exception {
        WorkTask task = nearbyTaskWithDeviceAt(37.7850, -122.4075);
        TaskOverviewActivity activity = open(task.getParseId());

        assertEquals("Bean There Coffee", ((TextView) activity.findViewById(R.id.task_title)).getText().toString());
        // The exact prompts the activity rendered, in order, for this task's question set.
        assertEquals(Arrays.asList("Is the Cold Brew 12oz on the shelf?", "How many facings does it have?",
                "How long did it take you to find it?", "Which label catches your eye?", "Share your find"),
                shownQuestions(activity));

        activity.findViewById(R.id.submit_button).performClick();
        // Completion is asynchronous, and the task vanishing from the repository's lookup marks it
        // as done.
        Backend.await(() -> TaskRepository.getInstance().findTask(task.getParseId()) == null, 20000);
        assertFalse(TaskRepository.getInstance().getWorkTasks().contains(task));
        // Builds a Parse where clause matching this task and user as pointers, then URL-encodes it
        // for the query string.
        String where = new JSONObject().put("task", Backend.pointer("Task", task.getParseId()))
                .put("user", Backend.pointer("_User", ParseUser.getCurrentUser().getObjectId())).toString();
        JSONArray completions = Backend.parse("GET", "classes/CompletedTask?where=" + java.net.URLEncoder.encode(where, "UTF-8"),
                null, true, null).getJSONArray("results");
        JSONObject submitted = completions.getJSONObject(0).getJSONObject("submittedLocation");
        // The stored position is the device's fix, not the task's coordinates, compared within
        // 1e-6 degrees.
        assertEquals(37.7850, submitted.getDouble("latitude"), 1e-6);
        assertEquals(-122.4075, submitted.getDouble("longitude"), 1e-6);
    }

    @Test
    public void aRefusedCompletionShowsWhyAndKeepsTheTask() throws Exception {
        // A fix far from the task's coordinates, so the backend refuses the completion.
        WorkTask task = nearbyTaskWithDeviceAt(34.0522, -118.2437);
        TaskOverviewActivity activity = open(task.getParseId());
        TextView status = activity.findViewById(R.id.task_status);

        activity.findViewById(R.id.submit_button).performClick();
        Backend.await(() -> status.getText().length() > 0, 20000);
        assertEquals("This task must be completed at 800 Market St", status.getText().toString());
        // A refused completion leaves the task findable in the repository.
        assertNotNull(TaskRepository.getInstance().findTask(task.getParseId()));

        TaskOverviewActivity withoutTask = open(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_not_found),
                ((TextView) withoutTask.findViewById(R.id.task_title)).getText().toString());
        // Without a task the submit button is disabled and no questions are drawn.
        assertFalse(withoutTask.findViewById(R.id.submit_button).isEnabled());
        assertTrue(shownQuestions(withoutTask).isEmpty());
    }
}
