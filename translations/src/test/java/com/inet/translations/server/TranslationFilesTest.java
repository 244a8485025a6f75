/*
 * Tests the static helpers of TranslationFiles. They map a plug-in id to its translations file
 * under the data directory and back, take the locale from a properties path, and give short
 * display names for the bundles of a plug-in. The bundles are registered by creating I18nMessages
 * with this class.
 */
package com.inet.translations.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.inet.classloader.I18nMessages;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.translations.TranslationsServerPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class TranslationFilesTest {

    @Test
    void fileNameAndPluginId() throws Exception {
        // getTranslationsFile places the file under the data directory, so a temporary one is set
        // first.
        ServerPluginManager.getInstance().setDataDir( Files.createTempDirectory( "data" ).toFile() );
        File file = TranslationFiles.getTranslationsFile( "remotegui" );
        assertEquals( "remotegui.translation.zip", file.getName() );
        assertEquals( "translations", file.getParentFile().getName() );
        assertEquals( "remotegui", TranslationFiles.extractPluginId( file ) );
        // A file name without the .translation.zip ending yields no plug-in id.
        assertNull( TranslationFiles.extractPluginId( new File( "notes.zip" ) ) );
        assertThrows( IllegalArgumentException.class, () -> TranslationFiles.getTranslationsFile( "" ) );
    }

    @Test
    void extractLocale() {
        // A name with no locale suffix counts as English.
        assertEquals( "en", TranslationFiles.extractLocale( "com/a/Labels.properties" ) );
        assertEquals( "de_DE", TranslationFiles.extractLocale( "com/a/Labels_de_DE.properties" ) );
        // Only the file name is examined, so the underscore in a_b does not split a locale.
        assertEquals( "fr", TranslationFiles.extractLocale( "com/a_b/Labels_fr.properties" ) );
        // The suffix is returned as written, without checking that it is a known locale.
        assertEquals( "Xy", TranslationFiles.extractLocale( "com/a/Labels_Xy.properties" ) );
        // A file that is not a .properties file yields null.
        assertNull( TranslationFiles.extractLocale( "com/a/Labels_de.txt" ) );
    }

    @Test
    void shortBundleNames() {
        // Registering the translations plug-in with this class loader lets
        // getLocalizedKeys("translations") find the bundles created next.
        ServerPluginManager.getInstance().addPlugin( new ServerPluginDescription( new TranslationsServerPlugin(), getClass().getClassLoader() ) );
        new I18nMessages( "com.inet.foo.i18n.Messages", getClass() );
        new I18nMessages( "com.inet.bar.Labels", getClass() );
        new I18nMessages( "foo.Labels", getClass() );
        new I18nMessages( "com.inet.other.foo.i18n.Labels", getClass() );
        String names = TranslationFiles.getLocalizedKeys( "translations" ).stream().map( LocalizedKey::getDisplayName ).sorted()
                                       .collect( Collectors.joining( ", " ) );
        // The expected list shows com.inet.bar.Labels shortened to Bar and
        // com.inet.foo.i18n.Messages to Foo. foo.Labels and com.inet.other.foo.i18n.Labels keep
        // their full names.
        assertEquals( "Bar, Foo, Resources, com.inet.other.foo.i18n.Labels, foo.Labels", names );
    }
}
