/*
 * Backs up and restores the per-plugin translation archives kept in the translations directory.
 * During backup, each loaded bundle's plugin id is mapped to its archive file, and the files that
 * exist are copied flat into the task directory, with task details recorded. During restore, every
 * file in that directory is matched back to a plugin id by its name, copied into place, and that
 * plugin's translation cache is cleared. Both directions report progress from 0 to 100.
 */
package com.inet.translations.backup;

import com.inet.classloader.LoaderUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.TranslationFiles;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Backup task for the translations. Backs up the translation files of the loaded bundles.
 */
public class TranslationsBackupTask implements BackupTask
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey()
    {
        return "translations";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.backup.title" );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.backup.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public URL getIconURL()
    {
        return TranslationsServerPlugin.class.getResource( "/com/inet/translations/resources/img/translations_32.png" );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute( Path taskDataDirectory, BackupRunningStatus status, BackupContentInformation metadata, ProgressUpdater updateProgress )
                    throws Throwable
    {
        // The keys of the loaded-bundles map are plugin ids. TranslationFiles looks up the same
        // map by plugin id.
        Set<String> bundles = LoaderUtils.getLoadedBundles().keySet();
        List<String> taskDetails = new ArrayList<>();

        // save translations
        updateProgress.updateProgress( 0 );
        int done = 0;
        // If no bundles are loaded, max is 0, but the loop body never runs, so the division inside
        // it is never reached.
        int max = bundles.size();
        for( String bundleName : bundles )
        {
            File file = TranslationFiles.getTranslationsFile( bundleName );
            if( file.exists() )
            {
                // The copy keeps the archive's own file name, "<id>.translation.zip", so restore
                // can recover the plugin id from it.
                IOFunctions.copy( file, new File( taskDataDirectory.toFile(), file.getName() ) );
                taskDetails.add( bundleName );
            }
            // The post-increment reports progress before counting the current bundle. With max 4,
            // the values are 0, 25, 50 and 75, and the final 100 comes after the loop.
            updateProgress.updateProgress( 100 * done++ / max );
        }

        // save task details
        if( !taskDetails.isEmpty() )
        {
            // Two details are recorded only when at least one archive was copied: a localized
            // message with the count, then the comma-joined plugin ids.
            metadata.addTaskDetails( getKey(), TranslationsServerPlugin.MSG.getMsg( "translations.backup.taskdetail", taskDetails.size() ) );
            metadata.addTaskDetails( getKey(), String.join( ", ", taskDetails ) );
        }
        updateProgress.updateProgress( 100 );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void restore( Path taskDataDirectory, BackupRunningStatus status, ProgressUpdater updateProgress ) throws Throwable
    {
        List<File> files = Arrays.asList( taskDataDirectory.toFile().listFiles() );
        updateProgress.updateProgress( 0 );
        int done = 0;
        int max = files.size();
        for( File file : files )
        {
            // Files whose names do not end in ".translation.zip" yield null and are skipped,
            // although they still advance the progress.
            String pluginId = TranslationFiles.extractPluginId( file );
            if( pluginId != null )
            {
                IOFunctions.copy( file, TranslationFiles.getTranslationsFile( pluginId ) );
                // The cache for that plugin is cleared so the restored translations are read
                // instead of the previously cached ones.
                LoaderUtils.clearTranslationCache( pluginId );
            }
            updateProgress.updateProgress( 100 * done++ / max );
        }
        updateProgress.updateProgress( 100 );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Version> getSupportedDataVersions()
    {
        Set<Version> supportedVersions = new HashSet<>();
        // Data from version 20.4 is accepted, as well as data from the running application's
        // version. The set collapses the two if they are equal.
        supportedVersions.add( new Version( "20.4" ) );

        // current version
        supportedVersions.add( ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class ).getVersion() );
        return supportedVersions;
    }
}
