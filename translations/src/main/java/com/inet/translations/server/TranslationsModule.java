/*
 * Registers the translations tool as an Angular GUI module with a localized name and description,
 * size-dependent icons, the configuration permission as its requirement and a fixed color.
 */
package com.inet.translations.server;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.translations.TranslationsServerPlugin;

import java.net.URL;

public class TranslationsModule extends AngularModule
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.moduleName" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        // Same path the translations servlet passes to its super constructor.
        return "/translations";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.moduleDescription");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int size )
    {
        // Returns the smallest icon at least as large as the requested size; a request for 40 gets
        // the 48 icon, and anything above 256 gets the 512 icon.
        if( size <= 32 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_32.png" );
        }
        if( size <= 48 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_48.png" );
        }
        if( size <= 128 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_128.png" );
        }
        if( size <= 256 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_256.png" );
        }

        return getClass().getResource( "/com/inet/translations/resources/img/translations_512.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission()
    {
        return Permission.CONFIGURATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor()
    {
        return "#239940";
    }

}
