/* Stand-in for the host server's remotegui plug-in: the web application the modules belong to; WebServer shows its pages. */
package stubhost.plugins.remotegui;

import com.inet.classloader.I18nMessages;
import com.inet.plugin.PluginInfo;

import stubhost.plugins.StandInPlugin;

/** The web application; it has an icon. */
@PluginInfo( id = "remotegui", group = "system", version = "20.10", icon = "stubhost/plugins/remotegui/remotegui_48.png" )
public class RemoteGuiPlugin extends StandInPlugin {

    /** The texts of the module list. */
    public static final I18nMessages MSG = new I18nMessages( "stubhost.plugins.remotegui.i18n.LanguageResources", RemoteGuiPlugin.class );
}
