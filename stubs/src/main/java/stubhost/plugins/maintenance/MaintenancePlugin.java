/*
 * Stand-in for the host server's maintenance plug-in: runs the registered BackupTasks for the host commands
 * "backup <folder>" and "restore <folder>", and no more.
 */
package stubhost.plugins.maintenance;

import com.inet.classloader.I18nMessages;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import stubhost.Host;
import stubhost.plugins.StandInPlugin;

/** The maintenance; it has no icon and no dependency. */
@PluginInfo( id = "maintenance", group = "system", version = "20.10" )
public class MaintenancePlugin extends StandInPlugin {

    /** The texts of the backup and restore progress. */
    public static final I18nMessages MSG = new I18nMessages( "stubhost.plugins.maintenance.i18n.LanguageResources", MaintenancePlugin.class );

    /** The texts of the task summaries. */
    public static final I18nMessages TASK_MSG = new I18nMessages( "stubhost.plugins.maintenance.i18n.TaskResources", MaintenancePlugin.class );

    /** What the host keeps of a backup, beside the tasks' folders. */
    public static final String BACKUP_FILE = "backup.properties";

    /**
     * Runs each registered task into folder/key/ and writes the version and the tasks' details to backup.properties.
     * @param folder the backup folder
     * @throws Throwable if a task fails
     */
    public static void backup( File folder ) throws Throwable {
        Properties backup = new Properties();
        backup.setProperty( "version", Host.VERSION.toString() );
        for( BackupTask task : ServerPluginManager.getInstance().get( BackupTask.class ) ) {
            File taskFolder = new File( folder, task.getKey() );
            taskFolder.mkdirs();
            BackupContentInformation information = new BackupContentInformation();
            task.execute( taskFolder.toPath(), new BackupRunningStatus(), information,
                          percent -> System.out.println( MSG.getMsg( "maintenance.backup.progress", task.getTitle(), percent ) ) );
            System.out.println( TASK_MSG.getMsg( "maintenance.task.files", taskFolder.list().length ) );
            List<String> details = information.getTaskDetails().getOrDefault( task.getKey(), List.of() );
            for( int i = 0; i < details.size(); i++ ) {
                backup.setProperty( task.getKey() + ".detail." + i, details.get( i ) );
                System.out.println( MSG.getMsg( "maintenance.backup.detail", task.getTitle(), details.get( i ) ) );
            }
        }
        try( OutputStream out = new FileOutputStream( new File( folder, BACKUP_FILE ) ) ) {
            backup.store( out, null );
        }
    }

    /**
     * Restores each task found in the backup, unless the backup's version is not among the task's supported versions.
     * @param folder the backup folder
     * @return false if a task refused the backup
     * @throws Throwable if a task fails
     */
    public static boolean restore( File folder ) throws Throwable {
        Properties backup = new Properties();
        try( InputStream in = new FileInputStream( new File( folder, BACKUP_FILE ) ) ) {
            backup.load( in );
        }
        Version version = new Version( backup.getProperty( "version" ) );
        boolean restored = true;
        for( BackupTask task : ServerPluginManager.getInstance().get( BackupTask.class ) ) {
            File taskFolder = new File( folder, task.getKey() );
            if( !taskFolder.isDirectory() ) {
                continue;
            }
            if( !task.getSupportedDataVersions().contains( version ) ) {
                System.out.println( MSG.getMsg( "maintenance.restore.refused", task.getTitle(), version.toString() ) );
                restored = false;
                continue;
            }
            task.restore( taskFolder.toPath(), new BackupRunningStatus(),
                          percent -> System.out.println( MSG.getMsg( "maintenance.restore.progress", task.getTitle(), percent ) ) );
        }
        return restored;
    }
}
