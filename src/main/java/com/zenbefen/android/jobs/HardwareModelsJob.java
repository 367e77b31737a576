/*
 * A background job for the birbit job queue that loads hardware models into the
 * HardwareModelsManager singleton using the application. The application reference is cleared
 * after a run, on cancel and when a run throws. A throwable cancels the job with no retry.
 */
package com.zenbefen.android.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.boards.HardwareModelsManager;

public final class HardwareModelsJob extends Job {

    private ZenbefenApplication application;

    public HardwareModelsJob(ZenbefenApplication application) {
        // Params(1) sets the job's priority to 1.
        super(new Params(1));
        this.application = application;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HardwareModelsManager.getInstance().load(application);
        application = null;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        application = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(
            Throwable throwable, int runCount, int maxRunCount) {
        application = null;
        return RetryConstraint.CANCEL;
    }

}
