/*
 * GSEventNet passes one through to each upload task it queues.
 */
package com.fenletix.client.android.analytics.task;

/**
 * Told on the main thread when an upload task has used up its retries.
 */
public interface GSAnalyticsTaskListener {
    void onTaskFailure(String errorMessage);
}
