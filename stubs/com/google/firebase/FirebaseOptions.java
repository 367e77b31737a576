// Stand-in for Firebase's FirebaseOptions (the Firebase libraries are not served): the keys an app is registered with.
package com.google.firebase;

public final class FirebaseOptions {

    private final String applicationId;
    private final String apiKey;
    private final String projectId;
    private final String storageBucket;
    private final String gcmSenderId;

    private FirebaseOptions(Builder builder) {
        this.applicationId = builder.applicationId;
        this.apiKey = builder.apiKey;
        this.projectId = builder.projectId;
        this.storageBucket = builder.storageBucket;
        this.gcmSenderId = builder.gcmSenderId;
    }

    public static final class Builder {

        private String applicationId;
        private String apiKey;
        private String projectId;
        private String storageBucket;
        private String gcmSenderId;

        /**
         * Takes null or empty values; Firebase's setters for the application id and API key reject
         * empty ones.
         */
        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Builds without an application id, where Firebase's build fails.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
