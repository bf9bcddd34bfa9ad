/*
 * Declares the calls that run script, position and size elements by id, signal readiness and
 * report errors.
 */
package com.longtailvideo.jwplayer.model;

public interface ScriptBridge
{
    void evaluate(String script);

    void setPlacement(String id, int zIndex, float x, float y);

    void setDimensions(String id, float width, float height);

    void setReady(boolean ready);

    void reportError(String type, String message, Exception exception);
}
