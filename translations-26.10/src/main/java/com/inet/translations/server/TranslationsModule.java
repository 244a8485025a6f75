/*
 * Registers the translations page as an Angular module at /translations, giving its localized name
 * and description, icons in several sizes, a color, and requiring the configuration permission.
 */
package com.inet.translations.server;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.translations.TranslationsServerPlugin;

import java.net.URL;

/**
 * Configuration module for translations
 */
public class TranslationsModule extends AngularModule
{

    @Override
    public String getName()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.moduleName" );
    }

    @Override
    public String getPath()
    {
        return "/translations";
    }

    @Override
    public String getDescription()
    {
        return TranslationsServerPlugin.MSG.getMsg( "translations.moduleDescription" );
    }

    @Override
    public URL getBigIconUrl( int size )
    {
        // Returns the smallest icon at least as large as the requested size; e.g. 40 gives the 48
        // image, and anything above 256 gives the 512 image.
        if( size <= 32 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_32.png" );
        }
        else if( size <= 48 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_48.png" );
        }
        else if( size <= 128 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_128.png" );
        }
        else if( size <= 256 )
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_256.png" );
        }
        else
        {
            return getClass().getResource( "/com/inet/translations/resources/img/translations_512.png" );
        }
    }

    @Override
    public boolean isInternal()
    {
        return false;
    }

    @Override
    public Permission getRequiredPermission()
    {
        // Only users with the configuration permission can open this module.
        return Permission.CONFIGURATION;
    }

    @Override
    public String getColor()
    {
        return "#239940";
    }

    @Override
    public boolean blockableByVeto()
    {
        return false;
    }
}
