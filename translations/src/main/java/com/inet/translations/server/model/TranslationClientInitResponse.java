package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.persistence.Persistence;

/**
 * The data model returned to the client when initing the client.
 */
@JsonData
public class TranslationClientInitResponse {

    private boolean globalReadonlyMode = false;
    private boolean runningInCloudEnvironment = false;

    /**
     * Creates a new TranslationClientInitResponse. Without a file persistence the server is considered
     * running in a cloud environment and the client is set to the global readonly mode.
     */
    public TranslationClientInitResponse() {
        // Both flags are always equal. They are fixed at construction from the persistence type.
        this.runningInCloudEnvironment = !Persistence.isFilePersistence();
        this.globalReadonlyMode = this.runningInCloudEnvironment;
    }

}
