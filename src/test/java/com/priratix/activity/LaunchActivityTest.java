/*
 * Drives LaunchActivity against the test backend. One test follows a successful launch through
 * sign-in, installation linking and config fetch, then into MainActivity's task list and a tapped
 * row. The other makes the backend refuse the instance and checks that the activity stays where it
 * is and shows the message. tearDown resets Backend after each test, so the next test starts from
 * that reset state.
 */
package com.priratix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.R;
import com.priratix.model.PlayTask;
import com.priratix.repository.TaskRepository;
import com.priratix.util.SettingsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: sign in on launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @Test
    public void signsInLinksTheInstallationFetchesTheConfigAndOpensMainActivity() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch work is asynchronous, so the test waits for the activity to finish itself
        // before reading what it started.
        Backend.await(activity::isFinishing, 20000);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user.getSessionToken());
        assertNotNull(TaskRepository.getInstance().getCachedMobileConfig());
        // Reads the installation back from the server by its id to see that both the owner pointer
        // and the plain owner_id field were written.
        JSONObject installation = Backend.parse("GET", "installations/" + ParseInstallation.getCurrentInstallation().getObjectId(),
                null, true, null);
        assertEquals(user.getObjectId(), installation.getJSONObject("owner").getString("objectId"));
        assertEquals(user.getObjectId(), installation.getString("owner_id"));
        // The fingerprint gets its own wait rather than being asserted right after the launch
        // finishes.
        Backend.await(() -> SettingsStore.getDeviceFingerprint(RuntimeEnvironment.getApplication()) != null, 20000);

        // MainActivity lists the tasks; a tapped play task opens its overview.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.task_list);
        // Waits until the list has rows and the repository holds at least one task without an
        // offerwall name. That guarantee keeps the scan below from running past the end of the
        // list.
        Backend.await(() -> list.getCount() > 0 && TaskRepository.getInstance().getAllPlayTasks().stream()
                .anyMatch(task -> task.getOfferwallName() == null), 20000);
        List<PlayTask> tasks = TaskRepository.getInstance().getAllPlayTasks();
        // Finds the first play task not backed by an offerwall. Its index doubles as the ListView
        // row, which the next assertion checks by comparing titles.
        int row = 0;
        while (tasks.get(row).getOfferwallName() != null) {
            row++;
        }
        PlayTask play = tasks.get(row);
        assertEquals(play.getTitle(), list.getItemAtPosition(row));
        shadowOf(list).performItemClick(row);
        Intent overview = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(play.getParseId(), overview.getStringExtra("EXTRA_TASK_ID"));
    }

    @Test
    public void aRefusedTokenShowsItsMessageAndStays() throws Exception {
        // This instance id makes the backend refuse the sign-in, as the message asserted below
        // shows.
        Backend.useInstanceId("disabled-instance");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.launch_status);
        // Waits for any status text instead of a fixed delay, and the exact text is checked next.
        Backend.await(() -> status.getText().length() > 0, 20000);

        assertEquals("This account has been disabled", status.getText().toString());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
