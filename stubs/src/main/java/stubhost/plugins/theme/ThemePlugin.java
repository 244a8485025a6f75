/* Stand-in for the host server's theme plug-in: registers its own style sheet; WebServer serves the ThemeResources. */
package stubhost.plugins.theme;

import com.inet.classloader.I18nMessages;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeResource;

import stubhost.plugins.StandInPlugin;

/** The theme; it has no icon, its dependency remotegui has one. */
@PluginInfo( id = "theme", group = "system", dependencies = "remotegui", version = "20.10" )
public class ThemePlugin extends StandInPlugin {

    /** The texts of the theme's style sheet. */
    public static final I18nMessages MSG = new I18nMessages( "stubhost.plugins.theme.i18n.LanguageResources", ThemePlugin.class );

    @Override
    public void registerExtension( ServerPluginManager pluginManager ) {
        pluginManager.register( ThemeResource.class, new ThemeResource( 0, "remotegui", getClass().getResource( "theme.css" ) ) );
    }
}
