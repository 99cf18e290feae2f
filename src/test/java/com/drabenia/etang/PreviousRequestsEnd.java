package com.drabenia.etang;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's set-up clears the main looper, waits until the requests and image loads that the
 * last test left running have ended, so that none of their replies runs in the next test.
 */
public class PreviousRequestsEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && requestsRunning()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Whether a request is still running on one of RxJava's new threads, or an image load or an
     * AsyncTask is at work on Glide's or Android's pool threads.
     */
    static boolean requestsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RxNewThreadScheduler")
                || t.getState() == Thread.State.RUNNABLE && (t.getName().startsWith("fifo-pool-thread") || t.getName().startsWith("AsyncTask #")));
    }
}
