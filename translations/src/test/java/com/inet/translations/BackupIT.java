/*
 * Integration tests that run a full backup and restore through MaintenancePlugin on a TestHost
 * with remotegui and maintenance loaded, and check what the translations backup task writes and
 * brings back. The host is started once and shared by all tests; each test calls backup, which
 * first writes fresh translations files for both plug-ins, so no test depends on another having
 * run before it.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.classloader.LoaderUtils;
import com.inet.http.servlet.ClientLocale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubhost.plugins.maintenance.MaintenancePlugin;
import stubhost.plugins.remotegui.RemoteGuiPlugin;

/** Backup and restore of the translations through the stand-in maintenance plug-in. */
public class BackupIT {

    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new TestHost( "remotegui,maintenance" );
    }

    @AfterAll
    static void stop() throws Exception {
        host.host.stop();
    }

    /**
     * Writes a translations file as a zip with one entry holding the given text; the parent folder
     * is created first because it may not exist on a fresh host.
     */
    static void saveByHand( String pluginId, String path, String text ) throws Exception {
        File file = host.translationsFile( pluginId );
        file.getParentFile().mkdirs();
        try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( file ) ) ) {
            zip.putNextEntry( new ZipEntry( path ) );
            zip.write( text.getBytes( StandardCharsets.ISO_8859_1 ) );
        }
    }

    static File backup() throws Throwable {
        saveByHand( "remotegui", "stubhost/plugins/remotegui/i18n/LanguageResources_de.properties", "remotegui.title=Modulliste\n" );
        saveByHand( "maintenance", "stubhost/plugins/maintenance/i18n/LanguageResources_de.properties", "maintenance.backup.progress=Sicherung {0}: {1}%\n" );
        // A new temporary folder per call keeps files of earlier backups out of each test.
        File folder = Files.createTempDirectory( "backup" ).toFile();
        MaintenancePlugin.backup( folder );
        return folder;
    }

    static Properties backupProperties( File folder ) throws Exception {
        Properties properties = new Properties();
        // The backup's metadata file is read as properties to check the version and task details.
        try( FileInputStream in = new FileInputStream( new File( folder, MaintenancePlugin.BACKUP_FILE ) ) ) {
            properties.load( in );
        }
        return properties;
    }

    @Test
    void backupCopiesTranslationsFiles() throws Throwable {
        File folder = backup();
        // The task's files land flat under the translations subfolder, each under the zip's own
        // name.
        assertTrue( new File( folder, "translations/remotegui.translation.zip" ).isFile() );
        assertTrue( new File( folder, "translations/maintenance.translation.zip" ).isFile() );
        // The translations plug-in is loaded too but has no saved file, so execute skips it and
        // leaves it out of the details.
        assertFalse( new File( folder, "translations/translations.translation.zip" ).exists(), "no saved translations" );
        Properties properties = backupProperties( folder );
        assertEquals( "20.10", properties.get( "version" ) );
        // Detail 0 is the count and detail 1 the comma-joined ids; the id order follows the bundle
        // set, so only containment is checked.
        assertEquals( "2 plug-ins with saved translations", properties.get( "translations.detail.0" ) );
        String ids = properties.getProperty( "translations.detail.1" );
        assertTrue( ids.contains( "remotegui" ) && ids.contains( "maintenance" ) && !ids.contains( "translations" ), ids );
    }

    @Test
    void restoreBringsTranslationsBack() throws Throwable {
        File folder = backup();
        // A file that is not a translations zip yields no plug-in id, so restore must leave it
        // alone.
        Files.writeString( new File( folder, "translations/notes.txt" ).toPath(), "not a translations file" );
        host.translationsFile( "remotegui" ).delete();
        host.translationsFile( "maintenance" ).delete();
        // Clearing the cache keeps the deleted file's text from being served; with the German
        // locale and no saved file the bundled text "Module" is expected.
        LoaderUtils.clearTranslationCache( "remotegui" );
        ClientLocale.setThreadLocale( Locale.GERMAN );
        assertEquals( "Module", RemoteGuiPlugin.MSG.getMsg( "remotegui.title" ) );

        assertTrue( MaintenancePlugin.restore( folder ) );
        assertEquals( "Modulliste", RemoteGuiPlugin.MSG.getMsg( "remotegui.title" ) );
        // The restored pattern is formatted with a for {0} and 5 for {1}.
        assertEquals( "Sicherung a: 5%", MaintenancePlugin.MSG.getMsg( "maintenance.backup.progress", "a", 5 ) );
        // The TreeSet sorts the names so the check ignores listing order; only the two zips are
        // there, so notes.txt was not copied.
        assertEquals( "[maintenance.translation.zip, remotegui.translation.zip]",
                      new java.util.TreeSet<>( java.util.Arrays.asList( host.translationsFile( "x" ).getParentFile().list() ) ).toString() );
    }

    @Test
    void restoreRefusesUnsupportedVersion() throws Throwable {
        File folder = backup();
        Properties properties = backupProperties( folder );
        // 19.1 is older than 20.4, the oldest backup version the translations backup task accepts.
        properties.setProperty( "version", "19.1" );
        try( FileOutputStream out = new FileOutputStream( new File( folder, MaintenancePlugin.BACKUP_FILE ) ) ) {
            properties.store( out, null );
        }
        host.translationsFile( "remotegui" ).delete();
        assertFalse( MaintenancePlugin.restore( folder ) );
        // The refused restore copies nothing, so the deleted file stays absent.
        assertFalse( host.translationsFile( "remotegui" ).exists() );
    }
}
