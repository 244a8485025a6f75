/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.config.structure;

/** Its class loader holds the default plug-in icon com/inet/config/structure/core/plugin_48.png. */
public class ConfigStructure {
}
