package com.inet.translations.server.resource;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies one entry of a properties file: the bundle of a plugin in a language, and the key of the entry.
 */
public class TranslationEntryRef extends BundleKey
{
    @Nonnull
    public final String key;

    public TranslationEntryRef( @Nonnull String pluginId, @Nonnull String bundleName, @Nonnull String language, @Nonnull String key )
    {
        super( pluginId, bundleName, language );
        this.key = Objects.requireNonNull( key );
    }

    @Override
    public int hashCode()
    {
        return 31 * super.hashCode() + key.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        return super.equals( obj ) && key.equals( ((TranslationEntryRef)obj).key );
    }
}
