/*
 * Backs up and restores the per-plug-in translation resource zip files. execute walks every bundle
 * known to LoaderUtils, copies each existing resource zip into the backup directory under its own
 * file name, and records the copied plug-in ids in the backup details. restore walks the files of
 * a backup directory and maps each one back to a plug-in id. It clears that plug-in's translation
 * cache and overwrites its resource zip, retrying failed copies. Both methods report progress from
 * 0 to 100.
 */
package com.inet.translations.backup;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.translations.ResourceTools;
import com.inet.lib.util.IOFunctions;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.plugin.ApplicationDescription;
import com.inet.shared.utils.Version;
import com.inet.translations.TranslationsServerPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Backup task for translations modifications.
 *
 */
public class TranslationsBackupTask implements BackupTask
{

    @Override
    public String getKey()
    {
        return TranslationsServerPlugin.PLUGIN_ID;
    }

    @Override
    public String getTitle()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.backup.title" );
    }

    @Override
    public String getDescription()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.backup.description" );
    }

    @Override
    public URL getIconURL()
    {
        return TranslationsServerPlugin.class.getResource( "/com/inet/translations/resources/img/translations_32.png" );
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
                        justification = "Only well known directories are used here for writing information.")
    @Override
    public void execute( Path path, BackupRunningStatus status, BackupContentInformation info, ProgressUpdater updater ) throws Throwable
    {
        // The keys of the loaded bundles are the ids passed to ResourceTools.getResourceZip below.
        Set<String> bundles = LoaderUtils.getLoadedBundles().keySet();
        List<String> plugins = new ArrayList<>();
        updater.updateProgress( 0 );
        int current = 0;
        int size = bundles.size();
        for( String element : bundles )
        {
            File translationResource = ResourceTools.getResourceZip( element );
            // Bundles without a resource zip are skipped and left out of the details.
            if( translationResource.exists() )
            {
                IOFunctions.copy( translationResource, new File( path.toFile(), translationResource.getName() ) );
                plugins.add( element );
            }
            // The integer division runs before the multiply, and the value is read before the
            // increment. With 3 bundles this reports 0, 33 and 66, then 100 after the loop. size
            // cannot be zero here, because the loop body runs only when there is a bundle.
            updater.updateProgress( (100 / size) * current++ );
        }
        // Details are added only when at least one zip was copied: first a count message, then the
        // comma separated ids.
        if( !plugins.isEmpty() )
        {
            info.addTaskDetails( getKey(), TranslationsServerPlugin.MSG.getMsg( "translations.backup.taskdetail", plugins.size() ) );
            info.addTaskDetails( getKey(), String.join( ", ", plugins ) );
        }
        updater.updateProgress( 100 );
    }

    @Override
    public void restore( Path path, BackupRunningStatus status, ProgressUpdater updater, @Nonnull Version version ) throws Throwable
    {
        List<File> files = Arrays.asList( path.toFile().listFiles() );
        updater.updateProgress( 0 );
        int current = 0;
        int size = files.size();
        for( File element : files )
        {
            // Files that map to no plug-in id are skipped but still counted for progress.
            String plugin = ResourceTools.getPluginIdFromTranslationsFile( element );

            if( plugin != null )
            {
                // try the copy up to five times, rethrowing the last failure
                for( int i = 0; i < 5; i++ )
                {
                    try
                    {
                        // The cache is cleared before every attempt, including retries, and only
                        // then is the zip overwritten.
                        LoaderUtils.clearTranslationCache( plugin );
                        IOFunctions.copy( element, ResourceTools.getResourceZip( plugin ) );
                        break;
                    }
                    catch( IOException ex )
                    {
                        // Only IOException is retried. On the fifth failure (i == 4) it leaves
                        // restore, and later files are not processed.
                        if( i == 4 )
                        {
                            throw ex;
                        }
                    }
                }
            }
            // This uses the same progress formula as execute. For example, 4 files report 0, 25,
            // 50 and 75.
            updater.updateProgress( (100 / size) * current++ );
        }
        updater.updateProgress( 100 );

    }

    /**
     * Accepts a backup only if its version is at least 20.4 and not higher than the running
     * application. With application 26.10, a 21.4 backup passes, while 19.10 or 27.4 fail.
     */
    @Override
    public boolean isVersionSupportedForRestore( @Nonnull Version version )
    {
        // Since 20.4
        return version.isHigherOrEquals( new Version( "20.4" ) )
               && ApplicationDescription.get().getVersion().isHigherOrEquals( version );
    }
}
