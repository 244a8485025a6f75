/*
 * Starts the host with only the remotegui plug-in besides translations, then checks that
 * translations still loads while no BackupTask or ThemeResource is registered. It also checks that
 * its page links no theme stylesheet, which the host answers with 404 in this setup.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeResource;

import org.junit.jupiter.api.Test;

/** The plug-in started without the optional plug-ins maintenance and theme. */
public class PlainHostIT {

    @Test
    void noBackupTaskAndNoThemeResource() throws Exception {
        TestHost host = new TestHost( "remotegui" );
        try {
            ServerPluginManager manager = ServerPluginManager.getInstance();
            assertTrue( manager.isPluginLoaded( "translations" ) );
            assertTrue( manager.get( BackupTask.class ).isEmpty() );
            assertTrue( manager.get( ThemeResource.class ).isEmpty() );
            String page = host.get( "/translations" ).body();
            assertFalse( page.contains( "/remotegui/theme.css" ) );
            assertEquals( 404, host.get( "/remotegui/theme.css" ).statusCode() );
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running in this
            // JVM.
            host.host.stop();
        }
    }
}
