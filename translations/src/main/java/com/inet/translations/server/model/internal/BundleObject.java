package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * A translation key with the associated resource
 */
@JsonData
public class BundleObject {

    private String bundleName;

    private List<String> translationKeys;

    /**
     * json constructor
     */
    protected BundleObject()
    {
        // Both fields stay null until filled, so either getter may return null.
        super();
    }

    /**
     * Get the bundle name
     *
     * @return the resource package
     */
    public String getBundleName()
    {
        return bundleName;
    }

    /**
     * The list of the keys that are used as translations in the translation file.<br/>
     * This is not the rendered string.
     *
     * @return the list of keys
     */
    public List<String> getTranslationKeys()
    {
        // This returns the stored list itself, so changes by the caller alter this object.
        return translationKeys;
    }

}
