/*
 * Checks MessageFormatValidator.validate, which returns normally when a translation fits its
 * English text and otherwise throws IllegalArgumentException. The cases cover line count,
 * parameter count, highest parameter index and a malformed pattern.
 */
package com.inet.translations.server;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class MessageFormatValidatorTest {

    static String error( String original, String translation ) {
        return assertThrows( IllegalArgumentException.class, () -> MessageFormatValidator.validate( original, translation ) ).getMessage();
    }

    @Test
    void lineCount() {
        // A trailing newline adds no line: both texts count two lines here.
        assertDoesNotThrow( () -> MessageFormatValidator.validate( "one\ntwo\n", "eins\nzwei" ) );
        assertEquals( "The English text has 1 lines, the translation has 2.", error( "one", "eins\nzwei" ) );
    }

    @Test
    void parameterCount() {
        // Fewer parameters pass: the English text has two and the translation one.
        assertDoesNotThrow( () -> MessageFormatValidator.validate( "{0} of {1}", "{1}" ) );
        // Repeated placeholders count separately, so {0} used twice gives 2.
        assertEquals( "The English text has 1 parameters, the translation has 2.", error( "{0} files", "{0} Dateien {0}" ) );
    }

    @Test
    void highestIndex() {
        assertDoesNotThrow( () -> MessageFormatValidator.validate( "{0} of {1}", "{1} von {0}" ) );
        assertEquals( "The translation uses the parameter index 2, the English text at most 1.", error( "{0} of {1}", "{2}" ) );
        // Indexes inside choice subpatterns are checked too, so {2} in the choice text fails
        // against an English maximum of 1.
        assertDoesNotThrow( () -> MessageFormatValidator.validate( "{0,choice,0#none|1<{1} files}", "{0,choice,0#keine|1<{1} Dateien}" ) );
        assertEquals( "The translation uses the parameter index 2, the English text at most 1.",
                      error( "{0,choice,0#none|1<{1} files}", "{0,choice,0#keine|1<{2} Dateien}" ) );
    }

    @Test
    void malformedPattern() {
        assertThrows( IllegalArgumentException.class, () -> MessageFormatValidator.validate( "{0} files", "{0 Dateien" ) );
    }
}
