/*
 * Adds a retry limit and a current retry count to a project action. Nothing in this class
 * increments or compares them; callers read them and update the count through setRetryCount. Only
 * subclasses can change the limit. Both values follow the project id on a Parcel.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Represents server action with a project id attached and retryable
 */
@SuppressLint("ParcelCreator")
public class RetryProjectServerAction extends ProjectServerAction {

    /**
     * The limit is 3 unless a subclass calls setMaxRetryCount.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;

    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    /**
     * The count starts at 1, not 0.
     */
    private int retryCount = 1;

    public RetryProjectServerAction(int projectId, byte actionId) {
        super(projectId, actionId);
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    protected void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    protected RetryProjectServerAction(Parcel in) {
        super(in);
        // The read order must match writeToParcel: the limit first, then the count, both after the
        // superclass fields.
        maxRetryCount = in.readInt();
        retryCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(maxRetryCount);
        dest.writeInt(retryCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
