package com.longtailvideo.jwplayer.model;

/**
 * Lets model classes run script text, place and size elements, report readiness and pass on
 * errors.
 */
public abstract interface ScriptBridge
{
    public abstract void evaluate(String s);

    public abstract void setPlacement(String s, int i, float f, float f1);

    public abstract void setDimensions(String s, float f, float f1);

    public abstract void setReady(boolean flag);

    public abstract void reportError(String s, String s1, Exception exception);
}
