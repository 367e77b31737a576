// Stand-in for the Play Services vision MultiProcessor (the vision library is not served): makes one tracker per
// detected item through the caller's factory.
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public static class Builder<T> {

        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
