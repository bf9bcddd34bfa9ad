/*
 * Drives UpdateService's account requests on the test thread. Each call builds an intent with a
 * request code, a ResultReceiver and an optional extra, creates the service and calls
 * onHandleIntent directly. The receiver records every result code and keeps the last result
 * bundle. A test therefore reads a sequence such as [1, 3] for a success or [1, 2] for a failure,
 * along with the final bundle's extras. The stored user is then fetched from the backend to
 * confirm what was saved.
 */
package com.priratix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.R;
import com.priratix.model.PlayTask;
import com.priratix.model.TaskQuestion;
import com.priratix.repository.TaskRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7, 9 and 10 through UpdateService's intents: 2003 clear answers, 1010 PayPal email, 1004 email. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceAccountTest {

    /**
     * Cleared at each handle call; holds result codes in delivery order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Only the most recent result bundle is kept, so assertions on it describe the final code of
     * the sequence.
     */
    private Bundle last;

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    /** Handles the request as Android's worker thread would; returns the result codes sent back. */
    private List<Integer> handle(int requestCode, String extra, String value) {
        codes.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("request_code", requestCode).putExtra("extra_receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                        last = resultData;
                    }
                });
        // A null extra name sends the request without its payload, which is how the missing-input
        // failures are tested.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        // Calling onHandleIntent on the built service rather than starting it runs the whole
        // request synchronously.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        return codes;
    }

    @Test
    public void clearAnswersResetsTheTasksAnswersSoItsDependentQuestionsHideAgain() throws Exception {
        Outcome<Object> play = new Outcome<>();
        TaskRepository.getInstance().fetchPlayTasks(play);
        // The first play task fetched from the repository is the poll whose answers are set and
        // then cleared.
        PlayTask poll = play.await().<PlayTask>list().get(0);
        for (TaskQuestion question : poll.getQuestions()) {
            // Answering every question with "true" unlocks the dependent question, so three ids
            // honor dependencies.
            question.getAnswer().setDependencyAnswer("true");
        }
        assertEquals(List.of("qSnackFavourite", "qSnackHealthy", "qSnackWhich"), poll.getQuestionIDsThatHonorDependencies());

        // Without EXTRA_TASK_ID the request sends no result at all, not even the start code.
        assertEquals(List.of(), handle(2003, null, null));
        assertEquals(List.of(1, 3), handle(2003, "EXTRA_TASK_ID", poll.getParseId()));
        // After clearing, qSnackWhich drops out because the answer it depends on was reset.
        assertEquals(List.of("qSnackFavourite", "qSnackHealthy"), TaskRepository.getInstance().findTask(poll.getParseId())
                .getQuestionIDsThatHonorDependencies());
    }

    @Test
    public void paypalEmailIsSavedUnlessAnotherAccountUsesIt() throws Exception {
        // The nanoTime suffix makes each address unique per run, so it cannot collide with one
        // stored by an earlier run.
        String id = Backend.signIn(new JSONObject().put("payPalEmail", "old-" + System.nanoTime() + "@example.com"))
                .getString("objectId");
        String next = "new-" + System.nanoTime() + "@example.com";
        assertEquals(List.of(1, 3), handle(1010, "EXTRA_EMAIL", next));
        // The saved address is echoed back in the success bundle.
        assertEquals(next, last.getString("EXTRA_EMAIL"));
        assertEquals(next, Backend.parse("GET", "users/" + id, null, true, null).getString("payPalEmail"));

        // An address already held by another account fails with the account_paypal_inuse message.
        assertEquals(List.of(1, 2), handle(1010, "EXTRA_EMAIL", "taken.paypal@example.com"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_paypal_inuse), last.getString("error_message"));
    }

    @Test
    public void emailIsSavedAndARefusedOrMissingEmailFailsWithoutSticking() throws Exception {
        String id = Backend.signIn(null).getString("objectId");
        String email = "mail-" + System.nanoTime() + "@example.com";
        assertEquals(List.of(1, 3), handle(1004, "EXTRA_EMAIL", email));
        assertEquals(email, Backend.parse("GET", "users/" + id, null, true, null).getString("email"));

        // The backend refuses this address; the failure bundle carries the request code and a
        // non-empty message.
        assertEquals(List.of(1, 2), handle(1004, "EXTRA_EMAIL", "dana@example.com"));
        assertEquals(1004, last.getInt("request_code"));
        assertTrue(last.getString("error_message").length() > 0);

        // The refused email does not ride along with the next save.
        String paypal = "pp-" + System.nanoTime() + "@example.com";
        // The later PayPal save must not resend the refused email, so the stored email stays the
        // one accepted earlier.
        assertEquals(List.of(1, 3), handle(1010, "EXTRA_EMAIL", paypal));
        JSONObject saved = Backend.parse("GET", "users/" + id, null, true, null);
        assertEquals(paypal, saved.getString("payPalEmail"));
        assertEquals(email, saved.getString("email"));

        // With no EXTRA_EMAIL both request types still send the start code and then fail. The
        // stored email is unchanged.
        assertEquals(List.of(1, 2), handle(1004, null, null));
        assertEquals(List.of(1, 2), handle(1010, null, null));
        assertEquals(email, Backend.parse("GET", "users/" + id, null, true, null).getString("email"));
    }
}
