/*
 * Identifies one resource bundle of one plugin in one language, and derives that bundle's
 * properties path inside a jar or archive. All three parts are non-null, and equality and hashing
 * use all three.
 */
package com.inet.translations.server.resource;

import java.util.Objects;

import javax.annotation.Nonnull;

public class BundleKey
{
    @Nonnull
    public final String pluginId;

    @Nonnull
    public final String bundleName;

    @Nonnull
    public final String language;

    public BundleKey( @Nonnull String pluginId, @Nonnull String bundleName, @Nonnull String language )
    {
        this.pluginId = Objects.requireNonNull( pluginId );
        this.bundleName = Objects.requireNonNull( bundleName );
        this.language = Objects.requireNonNull( language );
    }

    public BundleKey( @Nonnull TranslationEntryRef entryRef )
    {
        this( entryRef.pluginId, entryRef.bundleName, entryRef.language );
    }

    @Nonnull
    public String getFilePath()
    {
        // Example: bundle "com.x.Labels" in "de" gives "com/x/Labels_de.properties", while "en"
        // maps to the base file "com/x/Labels.properties" with no suffix.
        return bundleName.replace( '.', '/' ) + ("en".equals( language ) ? "" : "_" + language) + ".properties";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = prime * (prime * bundleName.hashCode() + language.hashCode());
        return result + pluginId.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        return isSameKey( (BundleKey)obj );
    }

    /**
     * Unlike equals, this has no class check, so a subclass instance such as a TranslationEntryRef
     * matches by its three fields alone; a null argument throws.
     */
    public boolean isSameKey( BundleKey obj )
    {
        return Objects.equals( bundleName, obj.bundleName ) && Objects.equals( language, obj.language ) && Objects.equals( pluginId, obj.pluginId );
    }
}
