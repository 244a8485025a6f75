package com.inet.translations.server;

import com.inet.translations.TranslationsServerPlugin;

import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;

import javax.annotation.Nonnull;

/**
 * Validates a translation based on validation standards.
 * <ul>
 * <li>Equal newline characters in both translations</li>
 * <li>No higher parameter index in the translation than in the source</li>
 * </ul>
 */
public final class MessagePatternValidator
{
    private static String newLine = "\n";

    /**
     * Validates a string message with other rules based on Java string formatting rules.
     * 
     * @param source The source message
     * @param translation The translated message
     * @throws IllegalArgumentException If the validation fails
     */
    public static void validateTranslation( @Nonnull String source, @Nonnull String translation )
    {
        // Leading and trailing line breaks are trimmed away, and split drops trailing empty parts.
        // So "a\nb" counts 2 and "a\n\nb" counts 3.
        int newLineLengthSource = source.trim().split( newLine ).length;
        int newLineLengthTranslation = translation.trim().split( newLine ).length;
        if( newLineLengthSource != newLineLengthTranslation )
        {
            throw new IllegalArgumentException( //
                                                TranslationsServerPlugin.MSG.getMsg( "translations.errors.badNewLineAmount", //
                                                                                     newLineLengthSource, //
                                                                                     newLineLengthTranslation //
                                                ) //
            );
        }

        // It is not allowed to have a parameter index in the translation that does not appear in the source
        // Let's use MessageFormat to format the patterns and fetch the highest argument index
        MessageFormat msgPatternSource = new MessageFormat( source );
        // A malformed pattern makes the MessageFormat constructor throw IllegalArgumentException,
        // so it also fails validation.
        MessageFormat msgPatternTranslation = new MessageFormat( translation );

        int countArgsSource = countArguments( msgPatternSource );
        int countArgsTarget = countArguments( msgPatternTranslation );

        // A translation may use fewer or lower parameter indices than the source, but never a
        // higher one.
        if( countArgsTarget > countArgsSource )
        {
            throw new IllegalArgumentException( TranslationsServerPlugin.MSG.getMsg( "translations.errors.badIndexParameter.highest", //
                                                                                     countArgsSource, //
                                                                                     countArgsTarget //
            ) );
        }
    }

    private static int countArguments( MessageFormat format )
    {
        // The array length is the highest top-level argument index plus one. For example, "{0} and
        // {2}" gives 3.
        int count = format.getFormatsByArgumentIndex().length;
        Format[] formats = format.getFormats();
        for( Format innerFormat : formats )
        {
            if( innerFormat instanceof ChoiceFormat )
            {
                // Choice strings are parsed as nested patterns, so an index like {2} inside
                // "{1,choice,0#none|1#{2} items}" is counted as well.
                Object[] choices = ((ChoiceFormat)innerFormat).getFormats();
                for( Object choice : choices )
                {
                    int numberOfChoice = new MessageFormat( (String)choice ).getFormatsByArgumentIndex().length;
                    if( numberOfChoice > count )
                    {
                        count = numberOfChoice;
                    }
                }
            }
        }
        // Returns the highest argument index, or -1 when the pattern has no arguments.
        return count - 1;
    }
}
