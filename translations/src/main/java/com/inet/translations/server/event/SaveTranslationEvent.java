package com.inet.translations.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.lib.util.StringFunctions;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.MessageFormatValidator;
import com.inet.translations.server.TranslationSessionRegistry;
import com.inet.translations.server.model.SaveTranslationsRequest;
import com.inet.translations.server.model.TranslationValidationResponse;
import com.inet.translations.server.resource.BundleKey;
import com.inet.translations.server.resource.TranslationEntryRef;
import com.inet.translations.server.resource.TranslationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Event class to save the currently edited translation with the type set in the request.
 */
public class SaveTranslationEvent extends WebSocketEvent<SaveTranslationsRequest> {

    /**
     * Saves the translation with the type set in the request.
     * Will only save valid translations but send back all translations that are invalid with a reason.
     *
     * @param eventHandler
     *            instance of the WebSocketEventHandler
     * @param connection
     *            instance of the WebsocketConnection
     * @param event
     *            instance of the SaveTranslationsRequest
     * @throws IOException
     *             if sending the response fails
     */
    public void saveTranslations( WebSocketEventHandler eventHandler,
                                  WebsocketConnection connection,
                                  SaveTranslationsRequest event ) throws IOException
    {
        TranslationValidationResponse response = new TranslationValidationResponse();
        List<TranslationEntryRef> translationKeys = event.getTranslationKeys();
        TranslationManager tm = TranslationManager.getInstance();
        // This is declared outside the loop so the last value is still available for the
        // single-key notification below.
        String customTranslation = null;
        Map<BundleKey, Properties> currentTranslations = new HashMap<>();
        Map<BundleKey, Properties> rootTranslations = new HashMap<>();
        for( TranslationEntryRef ref : translationKeys )
        {
            // The current value is read before storing, because it is passed to storeTranslation
            // alongside the new text.
            final Properties currentTranslation = currentTranslations.computeIfAbsent( new BundleKey( ref ),
                                                                                      tm::loadFromClassLoader );
            String currentTranslationValue = currentTranslation.getProperty( ref.key );

            customTranslation = event.getValue( ref );
            String errorMessage = null;
            // An empty value skips validation, so it is stored even when no English text exists.
            if( !customTranslation.isEmpty() )
            {
                BundleKey rootBundleKey = new BundleKey( ref.pluginId, ref.bundleName, "en" );
                final Properties rootTranslation = rootTranslations.computeIfAbsent( rootBundleKey, tm::loadFromClassLoaderAll );
                String rootTranslationValue = rootTranslation.getProperty( ref.key );
                // A key without English text is rejected, because there is nothing to check
                // placeholders against.
                if( rootTranslationValue == null )
                {
                    errorMessage = TranslationsServerPlugin.MSG.getMsg( "translations.noRootTranslation", ref.key );
                }
                else
                {
                    try
                    {
                        MessageFormatValidator.validate( rootTranslationValue, customTranslation );
                    }
                    catch( IllegalArgumentException e )
                    {
                        errorMessage = StringFunctions.getUserFriendlyErrorMessage( e );
                    }
                }
            }

            // Only entries without an error are stored. The others go back to this client with
            // their reason.
            if( errorMessage == null )
            {
                tm.storeTranslation( ref, currentTranslationValue, customTranslation );
            }
            else
            {
                response.addValidationMessage( ref, customTranslation, errorMessage );
            }
        }

        // Several keys lead to one refresh of the whole plugin language instead of per-key
        // notifications. An empty request does neither.
        if( translationKeys.size() > 1 )
        {
            TranslationSessionRegistry.getInstance().refreshPluginLanguage( event.getPluginId(), event.getLanguage() );
        }
        else if( translationKeys.size() == 1 && !response.hasMessagesToSend() )
        {
            // Since we are editing one translation at a time, the update will be send to all clients. Except when the translation is broken
            // because then only our client needs to know.
            TranslationSessionRegistry.getInstance().notifyTranslationUpdated( translationKeys.get( 0 ), customTranslation );
        }

        response.sendValidationMessagesToClient( connection );
    }

    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, SaveTranslationsRequest event )
        throws IOException
    {
        saveTranslations( eventHandler, connection, event );
    }

    @Override
    public String getEventName()
    {
        return "translations_savetranslation";
    }
}
