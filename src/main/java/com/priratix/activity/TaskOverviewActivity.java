/*
 * Loads the task named by EXTRA_TASK_ID from the repository, lists its question texts and prepares
 * a PostTask interstitial waterfall while the task is open. Submit sends the completion with the
 * last known location. The waterfall starts only after the completion is accepted, and this
 * activity receives the waterfall's status and finish calls and shows them.
 */
package com.priratix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.R;
import com.priratix.callback.VoidCallback;
import com.priratix.listeners.DisplayContentListener;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.offerwall.video.InterstitialAdWaterfall;
import com.priratix.repository.TaskRepository;
import com.priratix.util.LocationFinder;

/**
 * Shows the task of EXTRA_TASK_ID with its questions that honor their dependencies. Submitting
 * completes it with the current location, then runs the PostTask interstitial waterfall.
 */
public class TaskOverviewActivity extends Activity implements DisplayContentListener {

    private BaseTask task;
    private TextView statusView;
    private InterstitialAdWaterfall adWaterfall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_overview);
        statusView = (TextView) findViewById(R.id.task_status);
        TextView titleView = (TextView) findViewById(R.id.task_title);
        View submitButton = findViewById(R.id.submit_button);

        String taskId = getIntent().getStringExtra("EXTRA_TASK_ID");
        // A missing extra and an unknown id both end in a null task.
        task = taskId != null ? TaskRepository.getInstance().findTask(taskId) : null;
        if (task == null) {
            titleView.setText(R.string.task_not_found);
            submitButton.setEnabled(false);
            // Returning here leaves adWaterfall null and the submit button without a listener,
            // which is why onResume and onDestroy check for null.
            return;
        }

        titleView.setText(task.getTitle());
        LinearLayout questionList = (LinearLayout) findViewById(R.id.question_list);
        for (TaskQuestion question : task.getQuestionsThatHonorDependencies()) {
            TextView questionView = new TextView(this);
            questionView.setText(question.getQuestion());
            questionList.addView(questionView);
        }

        // The networks load while the task is shown, so an ad can be ready once it is submitted.
        adWaterfall = new InterstitialAdWaterfall(this, (LinearLayout) findViewById(R.id.ad_container), this,
                "PostTask", InterstitialAdWaterfall.WaterfallMode.PostTask);
        adWaterfall.initialize();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        TaskRepository.getInstance().submitTaskCompletion(task, LocationFinder.getInstance().getLastKnownLocation(), new VoidCallback() {
            @Override
            public void onSuccess() {
                // The ad runs only after a successful submission; a failure shows its message, and
                // the user can tap submit again.
                adWaterfall.startWaterfall();
            }

            @Override
            public void onFailure(String message, int statusCode) {
                statusView.setText(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adWaterfall != null) {
            // Forwarded on every resume, including the first one right after onCreate.
            adWaterfall.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adWaterfall != null) {
            adWaterfall.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWaterfallFinished(String networkName, boolean adShown) {
        // Shows the network name whether or not an ad was shown; adShown is not read.
        statusView.setText(networkName);
    }

    @Override
    public void onStatusUpdate(String status) {
        statusView.setText(status);
    }

    @Override
    public void onAdClosed() {
    }
}
