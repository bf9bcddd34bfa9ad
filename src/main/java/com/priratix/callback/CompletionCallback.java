/*
 * Success and failure share one call and are told apart by a null error.
 */
package com.priratix.callback;

import com.parse.ParseException;

/**
 * Called when a Parse operation ends; the error is null on success.
 */
public interface CompletionCallback {
    void onComplete(ParseException error);
}
