/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.thread.timer;

/** A task for the DefaultTimer. */
public abstract class DefaultTimerTask {

    /**
     * The work of the task.
     * @throws Throwable if it fails
     */
    public abstract void runImpl() throws Throwable;
}
