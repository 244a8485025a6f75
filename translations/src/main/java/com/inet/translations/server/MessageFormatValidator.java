/*
 * Checks that a translated MessageFormat pattern stays compatible with its original, and throws
 * IllegalArgumentException with a localized message on the first mismatch. The checks run in
 * order: the line count must match, the translation must not have more non-choice placeholders,
 * and it must not reference an argument index above the original's highest one, including indexes
 * nested inside choice formats.
 */
package com.inet.translations.server;

import com.inet.translations.TranslationsServerPlugin;

import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Test the valid compare of 2 MessageFormat strings.
 */
public final class MessageFormatValidator
{

    private static String NEWLINE = "\n";

    /**
     * @param original the original text
     * @param translation the translated text
     * @throws IllegalArgumentException if a issues was detected
     */
    public static void validate( @Nonnull String original, @Nonnull String translation )
    {
        // compare hard enter
        int originalEnters = original.trim().split( NEWLINE ).length;
        // Trimming first ignores leading and trailing line breaks, and split drops trailing empty
        // parts. For example, "a\nb" and "a\nb\n" both count as 2 lines.
        int translationEnters = translation.trim().split( NEWLINE ).length;
        if( originalEnters != translationEnters )
        {
            throw new IllegalArgumentException( TranslationsServerPlugin.MSG.getMsg( "translations.errors.badNewLineAmount", originalEnters, translationEnters ) );
        }

        // test index parameter count
        int originalParameterCount = Arrays.asList( new MessageFormat( original ).getFormats() ).stream().filter( f -> !( f instanceof ChoiceFormat ) ).collect( Collectors.toList() ).size();
        // Placeholders without a format type yield null formats, and null is not a ChoiceFormat,
        // so they are counted. "{0} of {1}" counts 2, and a translation may use fewer placeholders
        // but not more.
        int translationParameterCount = Arrays.asList( new MessageFormat( translation ).getFormats() ).stream().filter( f -> !( f instanceof ChoiceFormat ) ).collect( Collectors.toList() ).size();
        if( originalParameterCount < translationParameterCount )
        {
            throw new IllegalArgumentException( TranslationsServerPlugin.MSG.getMsg( "translations.errors.badIndexParameter.amount", originalParameterCount,
                                                                                     translationParameterCount ) );
        }

        // test index highest param
        int originalHighestIndex = getHighestArgumentIndex( original );
        int translationHighestIndex = getHighestArgumentIndex( translation );
        if( translationHighestIndex > originalHighestIndex )
        {
            throw new IllegalArgumentException( TranslationsServerPlugin.MSG.getMsg( "translations.errors.badIndexParameter.highest", translationHighestIndex,
                                                                                     originalHighestIndex ) );
        }
    }

    private static int getHighestArgumentIndex( String message )
    {
        // The length of the array returned by getFormatsByArgumentIndex is the highest argument
        // index plus one. For example, "{0} {2}" gives 3.
        int result = new MessageFormat( message ).getFormatsByArgumentIndex().length;
        for( Format f : new MessageFormat( message ).getFormats() )
        {
            if( f instanceof ChoiceFormat )
            {
                for( Object o : ( (ChoiceFormat)f ).getFormats() )
                {
                    // Each choice string is parsed as its own pattern, so an argument that appears
                    // only inside a choice, such as "{1} files" in "{0,choice,0#none|1<{1}
                    // files}", still raises the count to 2.
                    int length = new MessageFormat( (String)o ).getFormatsByArgumentIndex().length;
                    if( length > result )
                    {
                        result = length;
                    }
                }
            }
        }
        // Subtracting one turns the count into an index, so a pattern with no placeholders returns
        // -1.
        return result - 1;
    }

}
