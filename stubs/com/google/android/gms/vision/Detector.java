// Stand-in for the Play Services vision Detector (the vision library is not served): holds the processor that
// detections would be handed to.
package com.google.android.gms.vision;

public abstract class Detector<T> {

    private Processor<T> processor;

    public interface Processor<T> {
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * The stand-in needs no native parts, so it can always run.
     */
    public boolean isOperational() {
        return true;
    }

    public void release() {
        processor = null;
    }
}
