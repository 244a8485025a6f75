/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

/** An extension that is found by its name. */
public interface NamedExtension {

    String getExtensionName();
}
