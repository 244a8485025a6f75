/*
 * Holds a language key and label together with an integer progress value, sent as JSON data.
 * Equality and hashing build on the inherited key and label comparison and add progress, so two
 * entries for the same language with different progress are unequal.
 */
package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Localized language with progress
 */
@JsonData
public class LocalizedLanguageProgress extends LocalizedKey
{

    private int progress;

    /**
     * @return the progress
     */
    public int getProgress()
    {
        return progress;
    }

    /**
     * @param key see {@link LocalizedKey}
     * @param label see {@link LocalizedKey}
     * @param progress the progress in pro cent
     */
    public LocalizedLanguageProgress( @Nonnull String key, @Nullable String label, int progress )
    {
        super( key, label );
        this.progress = progress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Folds progress into the inherited hash, e.g. an inherited hash of 10 with progress 50
        // gives 31 * 10 + 50 = 360.
        result = prime * result + progress;
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( !super.equals( obj ) )
            return false;
        // Comparing runtime classes means a subclass instance never equals this type.
        if( getClass() != obj.getClass() )
            return false;
        LocalizedLanguageProgress other = (LocalizedLanguageProgress)obj;
        if( progress != other.progress )
            return false;
        return true;
    }

}
