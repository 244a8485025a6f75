/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui;

/** A module whose page is an AngularJS application. */
public abstract class AngularModule implements IModule {
}
