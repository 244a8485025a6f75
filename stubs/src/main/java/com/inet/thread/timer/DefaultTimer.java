/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.thread.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks once after their delay on a background thread. */
public class DefaultTimer {

    private static final DefaultTimer INSTANCE = new DefaultTimer();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor( r -> {
        Thread thread = new Thread( r, "DefaultTimer" );
        thread.setDaemon( true );
        return thread;
    } );

    public static DefaultTimer getInstance() {
        return INSTANCE;
    }

    /**
     * @param task the task
     * @param delay milliseconds before it runs
     */
    public void schedule( DefaultTimerTask task, long delay ) {
        executor.schedule( () -> {
            try {
                task.runImpl();
            } catch( Throwable th ) {
                th.printStackTrace();
            }
        }, delay, TimeUnit.MILLISECONDS );
    }
}
