/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http;

/** A servlet of a plug-in; the host serves it at its path. */
public interface PluginServlet {

    /**
     * @return the path, e.g. "/translations"
     */
    String getPath();
}
