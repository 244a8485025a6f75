/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui;

import com.inet.permissions.Permission;

import java.net.URL;

/** A module of the web application, listed on the host's start page. */
public interface IModule {

    String getName();

    String getPath();

    String getDescription();

    URL getBigIconUrl( int size );

    boolean isInternal();

    Permission getRequiredPermission();

    String getColor();
}
