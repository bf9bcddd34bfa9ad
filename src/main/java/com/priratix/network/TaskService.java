/*
 * Wraps Parse calls for the user's tasks, profile and location behind a lazily created singleton.
 * loadMyTasks runs the myTasks cloud function, then hands its raw response to a TaskLoadTask,
 * which turns it into a sorted CompletedTask list in the background and delivers it from
 * onPostExecute. updateLocation writes through DataStore inside a LocationUpdateTask and reports
 * the outcome through a CompletionCallback. Failures reach the caller as a ParseException argument
 * to the callback, null meaning success.
 */
package com.priratix.network;

import android.location.Location;
import android.os.AsyncTask;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.priratix.callback.CompletedTasksCallback;
import com.priratix.callback.CompletionCallback;
import com.priratix.model.BaseTask;
import com.priratix.model.CompletedTask;
import com.priratix.telemetry.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskService {
	private static TaskService instance;

	private TaskService() {

	}

	/**
	 * Creates the one instance on first use; there is no locking around the check.
	 */
	public static TaskService getInstance() {
		if (instance == null) {
			instance = new TaskService();
		}
		return instance;
	}

	/**
	 * Asynchronously loads my tasks from Parse.
	 */
	public void loadMyTasks(final CompletedTasksCallback callback) {
		ParseCloud.callFunctionInBackground("myTasks", new HashMap<String, Object>(), new FunctionCallback<Object>() {
			@Override
			public void done(Object response, ParseException parseException) {
				// On success the callback fires later from TaskLoadTask.onPostExecute; on failure
				// it fires right away with a null list.
				if (parseException == null) {
					TaskLoadTask task = new TaskLoadTask();
					task.response = response;
					task.callback = callback;
					task.execute();

				} else {
					Logger.e(parseException);
					callback.onTasksLoaded(null, parseException);
				}
			}
		});
	}

	public void updateProfile(Map<String, Object> changeset, final CompletionCallback callback) {
		// A null changeset makes no cloud call, and the callback is never invoked.
		if (changeset != null) {
			ParseCloud.callFunctionInBackground("updateProfile", changeset, new FunctionCallback<Object>() {
				@Override
				public void done(Object result, ParseException e) {
					callback.onComplete(e);
				}
			});
		}
	}

	public void updateLocation(final BaseTask task, final Location location, final CompletionCallback callback) {
		LocationUpdateTask update = new LocationUpdateTask();
		update.task = task;
		update.location = location;
		update.callback = callback;
		update.execute();
	}

	private class LocationUpdateTask extends AsyncTask<Void, Void, Void> {
		private ParseException error;
		private BaseTask task;
		private Location location;
		private CompletionCallback callback;

		@Override
		protected Void doInBackground(Void... args) {
			return sendLocation(args);
		}

		@Override
		protected void onPostExecute(Void result) {
			notifyResult(result);
		}

		protected Void sendLocation(Void... args) {
			// A missing location is sent as latitude and longitude 0.
			double lat = (location != null ? location.getLatitude() : 0);
			double lon = (location != null ? location.getLongitude() : 0);

			try {
				DataStore dataStore = DataStore.getInstance();
				// A ParseException here is kept in error and read back in onPostExecute, so the
				// callback sees null when the write succeeded.
				dataStore.updateLocation(task.getParseId(), lat, lon);
			} catch (ParseException e) {
				Logger.e(e);
				error = e;
			}

			return null;
		}

		protected void notifyResult(Void result) {
			callback.onComplete(error);
		}
	}

	private class TaskLoadTask extends AsyncTask<Void, Void, List<CompletedTask>> {
		private CompletedTasksCallback callback;
		private Object response;

		@Override
		protected List<CompletedTask> doInBackground(Void... args) {
			return buildTaskList(args);
		}

		@Override
		protected void onPostExecute(List<CompletedTask> result) {
			deliverTasks(result);
		}

		protected List<CompletedTask> buildTaskList(Void... args) {
			List<CompletedTask> result = new ArrayList<CompletedTask>();
			// The response must be a map holding a "priratixTasks" list of ParseObjects and a
			// "thirdPartyTasks" list of HashMaps.
			Map<String, Object> categories = (Map<String, Object>)response;

			List<ParseObject> tasks = (List<ParseObject>) categories.get("priratixTasks");
			List<HashMap> thirdpartyTasks = (List<HashMap>) categories.get("thirdPartyTasks");

			// An entry that fails to convert is logged and skipped, so one bad task does not drop
			// the rest; Parse entries catch only ParseException, third-party entries catch any
			// Exception.
			for (ParseObject priratixTask : tasks) {
				try {
					result.add(new CompletedTask(priratixTask));
				} catch (ParseException e) {
					Logger.e(e);
				}
			}

			for (HashMap thirdPartyTask : thirdpartyTasks) {
				try {
					result.add(new CompletedTask(thirdPartyTask));
				} catch (Exception e) {
					Logger.e(e);
				}
			}

			// Orders by CompletedTask's own natural ordering, merging both sources into one
			// sequence.
			Collections.sort(result);

			return result;
		}

		protected void deliverTasks(List<CompletedTask> result) {
			// buildTaskList always returns a list, so the null branch only matters if the result
			// was null anyway; it reports neither tasks nor an error.
			if (result != null) {
				callback.onTasksLoaded(result, null);
			} else {
				callback.onTasksLoaded(null, null);
			}
		}
	}
}
