/*
 * Builds a list of language keys, sorted by display name, for every ISO 639 language code that the
 * given set does not contain. Chinese is never listed as plain "zh": it becomes two entries, keyed
 * zh_HK and zh_TW.
 */
package com.inet.translations.server.resource;

import com.inet.config.structure.model.LocalizedKey;
import com.inet.lib.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

public class AvailableLocales
{

    /**
     * Returns the available locales that not exists in the given set.
     *
     * @param usedLanguages the used languages
     * @return the missing languages
     */
    public static List<LocalizedKey> getMissingLanguages( @Nonnull Set<String> usedLanguages )
    {
        List<LocalizedKey> missingLanguages = new ArrayList<>();
        // Locale.getISOLanguages yields plain language codes, so usedLanguages must hold codes in
        // the same form to match; with {"de","en"} both are skipped.
        for( String lang : Locale.getISOLanguages() )
        {
            // The check is against "zh" itself, so a set holding only "zh_HK" still yields both
            // Chinese entries.
            if( !usedLanguages.contains( lang ) )
            {
                // "zh" is replaced by two entries, keyed zh_HK and zh_TW.
                if( lang.equals( "zh" ) )
                {
                    Locale localeZh = LocaleUtils.valueOf( "zh_HK" );
                    missingLanguages.add( new LocalizedKey( localeZh.toString(), localeZh.getDisplayName() ) );
                    localeZh = LocaleUtils.valueOf( "zh_TW" );
                    missingLanguages.add( new LocalizedKey( localeZh.toString(), localeZh.getDisplayName() ) );
                }
                else
                {
                    Locale locale = LocaleUtils.valueOf( lang );
                    // Only the language part becomes the key here, while the Chinese keys keep
                    // their region suffix.
                    missingLanguages.add( new LocalizedKey( locale.getLanguage(), locale.getDisplayName() ) );
                }
            }
        }
        // Display names are in the JVM default locale, and compareTo orders them by case-sensitive
        // code points.
        Collections.sort( missingLanguages, new Comparator<LocalizedKey>()
        {
            @Override
            public int compare( LocalizedKey o1, LocalizedKey o2 )
            {
                return o1.getDisplayName().compareTo( o2.getDisplayName() );
            }
        } );
        return missingLanguages;
    }

}
