/*
 * Both outcomes arrive in one call, so the receiver checks the error or the null list to tell
 * failure from success.
 */
package com.priratix.callback;

import com.parse.ParseException;
import com.priratix.model.CompletedTask;

import java.util.List;

/**
 * Receives the user's completed tasks, or a null list with the Parse error.
 */
public interface CompletedTasksCallback {
    void onTasksLoaded(List<CompletedTask> completedTasks, ParseException error);
}
