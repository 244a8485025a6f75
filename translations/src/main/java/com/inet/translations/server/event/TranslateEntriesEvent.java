/*
 * Fills in translations for a plugin and language through an external provider over the websocket.
 * collectEntries builds an ordered map from each requested key to an entry holding the English
 * root text and the current text. The provider named in the request then fills in custom
 * translations on those entries. Each custom translation is checked against its root text with
 * MessageFormatValidator; valid ones are stored and failures are collected per bundle and sent
 * back only to the requesting connection.
 */
package com.inet.translations.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.translations.server.MessageFormatValidator;
import com.inet.translations.server.TranslationSessionRegistry;
import com.inet.translations.server.model.GetTranslationRequest;
import com.inet.translations.server.model.TranslationValidationResponse;
import com.inet.translations.server.model.internal.TranslationsEntry;
import com.inet.translations.server.provider.TranslationsProvider;
import com.inet.translations.server.resource.BundleKey;
import com.inet.translations.server.resource.TranslationEntryRef;
import com.inet.translations.server.resource.TranslationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class is responsible for handling the translation of entries.
 */
public class TranslateEntriesEvent extends WebSocketEvent<GetTranslationRequest>
{

  /**
   * This method is used to translate the entries in the parsed request.
   *
   * @param handler The WebSocketEventHandler instance.
   * @param connection The WebsocketConnection instance.
   * @param event The GetTranslationRequest instance.
   */
  public void translateEntries( WebSocketEventHandler handler, WebsocketConnection connection, GetTranslationRequest event )
    throws IOException
  {
    // The started event goes out before the provider is resolved or called, and the finished event
    // at the end is sent even if something before it throws.
    TranslationSessionRegistry registry = TranslationSessionRegistry.getInstance();
    registry.sendTranslationEvent( "translations_translationstarted", event.getPluginId(), event.getLanguage(), event );
    try
    {
      // getProvider throws a ClientMessageException for an unknown provider name; because this is
      // inside the try, the finished event is still sent.
      TranslationsProvider provider = event.getProvider();
      TranslationValidationResponse response = new TranslationValidationResponse();
      Map<TranslationEntryRef, TranslationsEntry> entries = collectEntries( event );
      // Source language is fixed to "en"; the loop below reads the custom translations from the
      // same entry objects handed to the provider here.
      provider.loadTranslations( "en", event.getLanguage(), entries );

      TranslationManager translationManager = TranslationManager.getInstance();

      for( Map.Entry<TranslationEntryRef, TranslationsEntry> entry : entries.entrySet() )
      {
        TranslationsEntry translation = entry.getValue();
        String customTranslation = translation.getCustomTranslation();
        // collectEntries creates every entry with a null custom translation, so null here means
        // the provider supplied nothing for this key; it is skipped without a validation message.
        if( customTranslation == null )
        {
          continue;
        }
        try
        {
          MessageFormatValidator.validate( translation.getRootTranslation(), customTranslation );
          // With several entries each one goes through storeTranslation and the plugin language is
          // refreshed once after the loop; a single entry uses saveTranslation and no refresh.
          if( entries.size() > 1 )
          {
            translationManager.storeTranslation( entry.getKey(), translation.getDefaultTranslation(), customTranslation );
          }
          else
          {
            translationManager.saveTranslation( entry.getKey(), translation.getDefaultTranslation(), customTranslation );
          }
        }
        catch( IllegalArgumentException e )
        {
          // Validation failures do not stop the loop; the remaining entries are still validated
          // and stored.
          response.addValidationMessage( entry.getKey(), customTranslation, e.getMessage() );
        }
      }

      if( entries.size() > 1 )
      {
        TranslationSessionRegistry.getInstance().refreshPluginLanguage( event.getPluginId(), event.getLanguage() );
      }
      // Sends nothing when every entry validated or was skipped.
      response.sendValidationMessagesToClient( connection );
    }
    finally
    {
      registry.sendTranslationEvent( "translations_translationfinished", event.getPluginId(), event.getLanguage(), event );
    }
  }

  @Override
  public void handle( WebSocketEventHandler handler, WebsocketConnection connection, GetTranslationRequest event )
    throws IOException
  {
    translateEntries( handler, connection, event );
  }

  /**
   * Collects the entries to translate.
   *
   * @param request the request
   * @return the entries to translate
   */
  private Map<TranslationEntryRef, TranslationsEntry> collectEntries( GetTranslationRequest request )
  {
    TranslationManager translationManager = TranslationManager.getInstance();

    Map<BundleKey, Properties> rootTranslations = new HashMap<>();
    Map<BundleKey, Properties> translationsToTranslate = new HashMap<>();
    Map<TranslationEntryRef, TranslationsEntry> result = new LinkedHashMap<>();
    // Iterates the request's flattened bundle/key pairs; that iterator can yield null, which is
    // skipped below.
    for( TranslationEntryRef entryRef : request )
    {
      if( entryRef == null )
      {
        continue;
      }
      // Root texts always come from the "en" bundle of the same plugin and bundle name, loaded
      // with loadFromClassLoaderAll.
      BundleKey rootTranslationKey = new BundleKey( entryRef.pluginId, entryRef.bundleName, "en" );
      // Each bundle file is loaded at most once per request; for three keys in one bundle there is
      // one root load and one current load.
      if( !rootTranslations.containsKey( rootTranslationKey ) )
      {
        rootTranslations.put( rootTranslationKey, translationManager.loadFromClassLoaderAll( rootTranslationKey ) );
      }

      BundleKey currentTranslationKey = new BundleKey( entryRef.pluginId, entryRef.bundleName, entryRef.language );
      if( !translationsToTranslate.containsKey( currentTranslationKey ) )
      {
        translationsToTranslate.put( currentTranslationKey, translationManager.loadFromClassLoader( currentTranslationKey ) );
      }

      Properties pRootTranslation = rootTranslations.get( rootTranslationKey );
      Properties pCurrentTranslation = translationsToTranslate.get( currentTranslationKey );
      // Root or current text is null when the key is absent from that bundle; the LinkedHashMap
      // keeps request order.
      result.put( entryRef, new TranslationsEntry( entryRef.key, pRootTranslation.getProperty( entryRef.key ),
                                                   pCurrentTranslation.getProperty( entryRef.key ), null ) );
    }
    return result;
  }

  @Override
  public String getEventName()
  {
    return "translations_translateentrieswithprovider";
  }
}
