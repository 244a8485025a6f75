/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a plug-in; carried by its ServerPlugin class. */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo {

    String id();

    String group() default "";

    /** plug-in ids split at ';' */
    String dependencies() default "";

    /** plug-in ids split at ';' */
    String optionalDependencies() default "";

    String version();

    /** resource path of the icon in the plug-in's class loader */
    String icon() default "";

    String flags() default "";
}
