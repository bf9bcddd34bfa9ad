/*
 * Its private constructor keeps it from being created; AppContext.getContext, which BadgeCounter
 * uses, runs PriratixApplication's static method.
 */
package com.priratix;

/**
 * The other name of the app's Application singleton: AppContext's static calls are
 * PriratixApplication's.
 */
public final class AppContext extends PriratixApplication {

    private AppContext() {
    }
}
