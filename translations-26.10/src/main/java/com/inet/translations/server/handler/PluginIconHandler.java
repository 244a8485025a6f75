package com.inet.translations.server.handler;

import com.inet.config.structure.ConfigStructure;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Access a Plugin Icon to show in the GUI.
 */
public class PluginIconHandler extends ServiceMethod<Void, Void> {

    /**
     * Fallback icon. It also marks a dependency lookup that found no icon of its own, so the
     * search can go on with the next dependency.
     */
    private static final URL defaultIcon = ConfigStructure.class.getClassLoader().getResource("com/inet/config/structure/core/plugin_48.png");

    public Void serve(HttpServletRequest request, HttpServletResponse response, Void requestBody) throws IOException {
        // A missing pluginId parameter is passed on as null and yields the translations module's
        // own icon.
        String pluginId = request.getParameter("pluginId");

        URL icon = findPluginIcon(pluginId, new HashSet<>());
        AngularContentService.serveStaticContent(request, response, icon, null, true);

        return null;
    }

    @Override
    public String getMethodName() {
        return "translations_pluginicon";
    }

    @Override
    public short getMethodType() {
        return 2;
    }

    /**
     * Search for a given plugin icon. If no icon is set in the plugin in the pluginManager, we need to search the
     * dependencies for icons until we reach a default, or have a find.
     * 
     * @param pluginID to search icon for, can be null or empty
     * @param dependencyCheck a set to remove double verification and reach no stack overflow.
     * @return the found URL destination to the icon or the default
     */
    protected URL findPluginIcon(String pluginID, Set<String> dependencyCheck) {
        // Searches depth first: the plugin's own icon, then each dependency in order. The first
        // real icon found wins.
        URL icon = null;
        if (StringFunctions.isEmpty(pluginID)) {
            icon = getClass().getResource("/com/inet/translations/resources/img/translations_48.png");
        } else {
            ServerPluginDescription pd = ServerPluginManager.getInstance().getPluginDescription(pluginID);
            Iterator<String> dependencies = pd.getDependencyIds().iterator();
            icon = pd.getIcon();
            // Stops at the first dependency that provides an icon other than the default.
            while (icon == null && dependencies.hasNext()) {
                String next = dependencies.next();
                // add returns false for an id already visited, which ends dependency cycles.
                if (dependencyCheck.add(next)) {
                    icon = findPluginIcon(next, dependencyCheck);
                    if (icon.equals(defaultIcon)) {
                        icon = null;
                    }
                }
            }
        }
        // Reached for an empty lookup or when no plugin in the chain has an icon.
        if (icon == null) {
            icon = defaultIcon;
        }

        return icon;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object requestBody) throws IOException {
        return this.serve(request, response, (Void) requestBody);
    }

}
