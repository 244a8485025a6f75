/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.permissions;

/** The permissions of a user. */
public enum Permission {
    CONFIGURATION
}
