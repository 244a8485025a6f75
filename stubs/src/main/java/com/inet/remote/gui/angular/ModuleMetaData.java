/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui.angular;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** What the host page of a module holds. */
public class ModuleMetaData {

    private final String path;

    private final URL templateUrl;

    private final List<String> jsPaths = new ArrayList<>();

    private boolean pwaEnabled;

    public ModuleMetaData( String path, URL templateUrl ) {
        this.path = path;
        this.templateUrl = templateUrl;
    }

    public void setPWAEnabled( boolean pwaEnabled ) {
        this.pwaEnabled = pwaEnabled;
    }

    public void addJsPath( String jsPath ) {
        jsPaths.add( jsPath );
    }

    public String getPath() {
        return path;
    }

    public URL getTemplateUrl() {
        return templateUrl;
    }

    public List<String> getJsPaths() {
        return jsPaths;
    }
}
