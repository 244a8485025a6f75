/*
 * Request, filled from JSON, naming a provider, a plugin, a target language and a list of bundles
 * with their keys. Iterating it flattens bundles and keys into TranslationEntryRef values that
 * carry the plugin id and language. getProvider resolves the provider by name through the plugin
 * manager.
 */
package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.http.ClientMessageException;
import com.inet.plugin.ServerPluginManager;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.model.internal.BundleObject;
import com.inet.translations.server.provider.TranslationsProvider;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * the request to get the translations from an external provider
 */
@JsonData
public class GetTranslationRequest implements Iterable<TranslationEntryRef>
{
  private String               provider;

  private String               pluginId;

  private String               language;

  private List<BundleObject> requestedKeys;

  /**
   * the plugin with the server unique key
   *
   * @return the id
   */
  public String getPluginId()
  {
    return pluginId;
  }

  /**
   * get the language to translate to
   *
   * @return the language
   */
  public String getLanguage()
  {
    return language;
  }

  /**
   * the provider
   *
   * @return the provider
   */
  public TranslationsProvider getProvider()
  {
    try
    {
      // An IllegalStateException from the lookup is turned into a ClientMessageException with a
      // localized message.
      return ServerPluginManager.getInstance().getSingleInstanceByName( TranslationsProvider.class, provider, false );
    }
    catch( IllegalStateException e )
    {
      throw new ClientMessageException( TranslationsServerPlugin.MSG.getMsg( "translations.externalProvider.unknown" ) );
    }
  }

  /**
   * default constructor, required by json parsing
   */
  private GetTranslationRequest()
  {
    // nothing to do
  }

  @Override
  public Iterator<TranslationEntryRef> iterator()
  {
    return new Iterator<TranslationEntryRef>()
    {
      // Cursor: current bundle and next key within it; both advance only in nextEntry.
      private int bundleIndex = 0;

      private int keyIndex = 0;

      @Override
      public boolean hasNext()
      {
        // Any bundle before the last means more to come, even if the remaining bundles have no
        // keys.
        if( bundleIndex < requestedKeys.size() - 1)
        {
          return true;
        }
        // An empty requestedKeys gives size() - 1 = -1, so this check ends iteration at once.
        if (bundleIndex >= requestedKeys.size())
        {
          return false;
        }
        // On the last bundle, an empty key list yields nothing.
        return keyIndex < requestedKeys.get( bundleIndex ).getTranslationKeys().size();
      }

      @Override
      @Nullable
      public TranslationEntryRef next()
      {
        return nextEntry();
      }

      @Nullable
      public TranslationEntryRef nextEntry()
      {
        BundleObject object = requestedKeys.get( bundleIndex );
        try
        {
          // Post-increment moves to the next key even when get throws.
          String key = object.getTranslationKeys().get( keyIndex++ );
          return new TranslationEntryRef( pluginId, object.getBundleName(), language, key );
        }
        catch (IndexOutOfBoundsException e)
        {
          // A bundle with no keys before the last yields one null: for [A:{}, B:{k}], the first
          // next() returns null and moves to B, the second returns k.
          return null;
        }
        finally
        {
          // Runs after the return value is computed, so leaving a bundle never affects the entry
          // being returned.
          if(keyIndex >= object.getTranslationKeys().size())
          {
            keyIndex = 0;
            bundleIndex++;
          }
        }
      }

    };
  }
}
