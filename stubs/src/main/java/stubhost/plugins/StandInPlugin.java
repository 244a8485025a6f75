/* Part of the stand-in for the host server: the base of its stand-in plug-ins, which do nothing at the start. */
package stubhost.plugins;

import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

public abstract class StandInPlugin implements ServerPlugin {

    @Override
    public void init( ServerPluginManager serverPluginManager ) {
    }

    @Override
    public void registerHelp( HelpProviderContainer help ) {
    }

    @Override
    public void registerExtension( ServerPluginManager pluginManager ) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }
}
