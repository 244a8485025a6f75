package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;

/**
 * An Entry for a plugin in the plugin list of the translation editor
 *
 */
@JsonData
public class PluginListEntry extends LocalizedKey {

    private String description;

    private int progress;

    /**
     * @param id see {@link LocalizedKey#getKey()}
     * @param displayName see {@link LocalizedKey#getLabel()}
     * @param description see {@link #description}
     * @param progress see {@link #progress}
     */
    public PluginListEntry( String id, String displayName, String description, int progress )
    {
        // The plugin id becomes the key and the display name becomes the label of the parent.
        super( id, displayName );
        this.description = description;
        // Progress is stored without a range check.
        this.progress = progress;
    }
}
