/*
 * Keeps one ClientState per websocket session id and pushes translation data to those sessions as
 * websocket events. handleRequest creates or updates a session's state. A new session first
 * triggers a one-time import of jar keys absent from the English bundles, then gets init options
 * and the provider list. Every request then gets the plugin list and the progress, plus the
 * translation entries when both a plugin and a language are chosen. The public notify, refresh and
 * send methods walk all stored sessions and filter on each one's latest plugin id, language and
 * search term; each payload is built in a supplier passed to WebSocketEventHandler.sendEvent, so
 * it reflects what is read when the supplier runs.
 */
package com.inet.translations.server;

import com.inet.classloader.LoaderUtils;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.translations.server.model.GroupedInformationResponse;
import com.inet.translations.server.model.PluginListResponse;
import com.inet.translations.server.model.SingleTranslationUpdate;
import com.inet.translations.server.model.TranslationClientInitResponse;
import com.inet.translations.server.model.TranslationEventResponse;
import com.inet.translations.server.model.TranslationProviderToLanguageResponse;
import com.inet.translations.server.model.TranslationStateRequest;
import com.inet.translations.server.model.TranslationsResponse;
import com.inet.translations.server.model.UnsavedTranslations;
import com.inet.translations.server.model.internal.LocalizedLanguageProgress;
import com.inet.translations.server.model.internal.PluginListEntry;
import com.inet.translations.server.model.internal.TranslationsEntry;
import com.inet.translations.server.provider.TranslationsProvider;
import com.inet.translations.server.resource.AvailableLocales;
import com.inet.translations.server.resource.BundleKey;
import com.inet.translations.server.resource.LabelSearchIndex;
import com.inet.translations.server.resource.TranslationEntryRef;
import com.inet.translations.server.resource.TranslationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles all current active clients.
 */
public class TranslationSessionRegistry
{

    /**
     * Session id mapped to that session's latest request and last grouped progress response; a
     * concurrent map, so the broadcast loops can iterate while sessions are added or removed.
     */
    private final Map<String, ClientState> sessions = new ConcurrentHashMap<>();

    private static final TranslationSessionRegistry instance = new TranslationSessionRegistry();

    /**
     * Static and set to false the first time addMissingTranslations runs, so the jar import
     * happens at most once per loaded class, however many sessions open.
     */
    private static boolean importPending = true;

    /**
     * Singleton access
     */
    public static TranslationSessionRegistry getInstance()
    {
        return instance;
    }

    private TranslationSessionRegistry()
    {
        super();
    }

    /**
     * Handles a client request.
     * 
     * <p>
     * If the session is new, the init options and the translation providers are sent to it first.
     * </p>
     *
     * @param sessionId the id of the session, not null
     * @param translationStateRequest the current client state including searched group, not null
     */
    public void handleRequest( @Nonnull String sessionId, @Nonnull TranslationStateRequest translationStateRequest )
    {
        ClientState clientState = sessions.get( sessionId );
        if( clientState == null )
        {
            // The new state holds the first request before the import and the init events run, and
            // it is stored in the map before they are sent.
            clientState = new ClientState( sessionId, translationStateRequest );
            sessions.put( sessionId, clientState );
            // Only the first new session does the import; later calls return at once because
            // importPending is already false.
            addMissingTranslations();
            sendInitOptions( clientState );
            sendTranslationProviders( clientState );
        }
        else
        {
            // A known session only replaces its request; init options and providers are not sent
            // again.
            clientState.setRequest( translationStateRequest );
        }

        sendPluginList( clientState );
        // Translation entries need both a plugin and a language; without either, only the plugin
        // list and the progress are sent.
        if(!StringFunctions.isEmpty( translationStateRequest.getPluginId() )
            && !StringFunctions.isEmpty( translationStateRequest.getLanguage() ))
        {
            sendTranslations( sessionId, translationStateRequest );
        }
        sendProgress( clientState );
    }

    private synchronized void addMissingTranslations()
    {
        if( !importPending )
        {
            return;
        }
        // Cleared before the work starts, so an exception part way through is not retried by a
        // later session. The method is synchronized, so concurrent new sessions run it only once.
        importPending = false;
        TranslationManager translationManager = TranslationManager.getInstance();
        // getLoadedBundles maps each plugin id k to its bundle names v; each bundle is checked
        // against its English keys for every language the plugin provides.
        LoaderUtils.getLoadedBundles().forEach( ( k, v ) -> {
            v.forEach( bundle -> {
                // English keys come from all class-loader sources of the bundle, not only from the
                // plugin jar.
                Set<Object> englishKeys = translationManager.loadFromClassLoaderAll( new BundleKey( k, bundle, "en" ) ).keySet();
                translationManager.getLanguagesForPlugin( k ).forEach( language -> {
                    Properties properties = translationManager.loadFromPluginJar( new BundleKey( k, bundle, language ) );
                    Set<Object> keys = properties.keySet();
                    // removeAll works on the key-set view, so it also drops those entries from
                    // properties itself; what remains are keys the jar has for this language but
                    // the English bundle lacks, and their values are still read from properties
                    // below.
                    keys.removeAll( englishKeys );
                    // Each remaining key is stored with its jar text and an empty string as the
                    // third argument.
                    keys.forEach( key -> translationManager.storeTranslation( new TranslationEntryRef( k, bundle, language, (String)key ), (String)properties.get( key ), "" ) );
                } );

            } );

        } );
    }

    private void sendInitOptions( ClientState clientState )
    {
        WebSocketEventHandler.getInstance().sendEvent( clientState.id,
                                                       () -> new WebSocketEventData( "translations_initoptions",
                                                                                     new TranslationClientInitResponse() ) );

    }

    private void sendTranslationProviders( ClientState clientState )
    {
        WebSocketEventHandler.getInstance().sendEvent( clientState.id,
                                                       () -> {
                                                           // Providers are looked up when the supplier runs, so
                                                           // the list holds the plugins registered at send
                                                           // time.
                                                           List<TranslationsProvider> providers = ServerPluginManager.getInstance().get( TranslationsProvider.class );
                                                           return new WebSocketEventData( "translation_translationprovider",
                                                                                          TranslationProviderToLanguageResponse.from( providers ) );
                                                       } );

    }

    /**
     * The caller have to make sure that this session is closed.
     * 
     * @param sessionId the id of the session, not null
     */
    public void removeSession( String sessionId )
    {
        // Only the stored state is dropped; the websocket itself is not touched here, which is why
        // the caller must close it.
        sessions.remove( sessionId );
    }

    /**
     * Broadcast an error to all clients. Call this only if there is no better way. Normally, you should always
     * send an error to only one client.
     * 
     * @param messageId the message of the error
     */
    public void broadcastError( @Nonnull String messageId )
    {
        // messageId goes out unchanged as the event data to every session in the map at the time
        // of iteration.
        for( String sessionId : sessions.keySet() )
        {
            WebSocketEventHandler.getInstance()
                                 .sendEvent( sessionId, ( ) -> new WebSocketEventData( "error", messageId ) );
        }
    }

    /**
     * Sends the translation progress to all clients that show the given plugin or no plugin.
     * 
     * @param pluginId the plugin to refresh, not null
     */
    public void refreshPlugin( @Nonnull String pluginId )
    {
        for( Entry<String, ClientState> entry : sessions.entrySet() )
        {
            ClientState state = entry.getValue();
            String p = state.getRequest().getPluginId();
            if(StringFunctions.isEmpty( p ) || pluginId.equals( p ))
            {
                sendProgress( state );
            }
        }
    }

    private void sendProgress( @Nonnull ClientState state )
    {
        String pluginId = state.getRequest().getPluginId();
        TranslationManager tm = TranslationManager.getInstance();

        // The English entry count of the session's plugin is the 100 percent base for every other
        // language.
        int translationSize = tm.countTranslations( pluginId, "en" );
        Set<String> languages = tm.getAllLanguages();
        Map<String, Integer> nameProgressMap = new HashMap<>();
        for( String language : languages )
        {
            // English is skipped here because sendGroupedInformation always adds it with a fixed
            // progress of 100.
            if("en".contentEquals( language ))
            {
                continue;
            }
            // Example: 120 English entries and 90 non-empty German ones give computePercent(120,
            // 90) = 9000 / 120 = 75.
            nameProgressMap.put( language,
                                 computePercent( translationSize, tm.countNonEmptyTranslations( pluginId, language ) ) );
        }
        sendGroupedInformation( state, languages, nameProgressMap );
    }

    private void sendGroupedInformation( ClientState state, Set<String> languages, Map<String, Integer> nameProgressMap )
    {
        WebSocketEventHandler.getInstance().sendEvent( state.getId(), () -> {
            List<LocalizedLanguageProgress> languageResponseList = new ArrayList<>();
            // Computed from the current language set and sent as the second part of the response.
            List<LocalizedKey> missingLanguages = AvailableLocales.getMissingLanguages( languages );

            languageResponseList.add( new LocalizedLanguageProgress( "en",
                                                                     LocaleUtils.valueOf( "en" )
                                                                                .getDisplayName( ClientLocale.getThreadLocale() ),
                                                                     100 ) );

            for( Entry<String, Integer> localizedLanguageEntry : nameProgressMap.entrySet() )
            {
                languageResponseList.add( new LocalizedLanguageProgress( localizedLanguageEntry.getKey(),
                                                                         LocaleUtils.valueOf( localizedLanguageEntry.getKey() )
                                                                                    .getDisplayName( ClientLocale.getThreadLocale() ),
                                                                         localizedLanguageEntry.getValue() ) );
            }

            // Sorted by progress descending, then by display name; English at 100 shares first
            // place with any fully translated language and is ordered among them by name.
            languageResponseList.sort( ( lh, rh ) -> {
                int r = rh.getProgress() - lh.getProgress();
                if( r != 0 )
                {
                    return r;
                }
                return lh.getDisplayName().compareTo( rh.getDisplayName() );
            } );

            GroupedInformationResponse response = new GroupedInformationResponse( languageResponseList, missingLanguages );

            // Relies on GroupedInformationResponse.equals: when nothing changed since this
            // session's last response, the supplier returns null instead of event data.
            if(response.equals( state.getResponse() ))
            {
                return null;
            }

            // Stored only when the response differs, so the next comparison is against what this
            // session last received.
            state.setResponse( response );
            return new WebSocketEventData( "translation_groupedinformationresponse", response );
        } );
    }

    /**
     * Notifies all Clients that a translation was updated.
     * 
     * @param entry updated entry
     * @param text updated text
     */
    public void notifyTranslationUpdated( TranslationEntryRef entry, String text )
    {
        // Every session gets fresh progress and a fresh plugin list; only sessions showing this
        // plugin and language also get the changed entry.
        for( ClientState sessionClient : sessions.values() )
        {
            TranslationStateRequest request = sessionClient.getRequest();
            if(entry.pluginId.equals( request.getPluginId() ) && entry.language.equals( request.getLanguage() ))
            {
                String sessionId = sessionClient.getId();
                // Without a search only the one changed entry is pushed; with a search the
                // session's full hit list is rebuilt and resent through sendTranslations.
                if(StringFunctions.isEmpty( request.getSearchTerm() ))
                {
                    WebSocketEventHandler.getInstance()
                                         .sendEvent( sessionId,
                                                     () -> new WebSocketEventData( "translation_singletranslationupdate",
                                                                                   new SingleTranslationUpdate( entry.bundleName,
                                                                                                                entry.key,
                                                                                                                text ) ) );
                }
                else
                {
                    sendTranslations( sessionId, request );
                }
            }

            sendProgress( sessionClient );
            sendPluginList( sessionClient );
        }
    }

    /**
     * Refreshes the Translations for a plugin and a language for all clients
     * 
     * @param pluginId string, not null
     * @param language string, not null
     */
    public void refreshPluginLanguage( @Nonnull String pluginId, @Nonnull String language )
    {
        for( ClientState sessionClient : sessions.values() )
        {
            TranslationStateRequest request = sessionClient.getRequest();
            if(pluginId.equals( request.getPluginId() ) && language.equals( request.getLanguage() ))
            {
                sendTranslations( sessionClient.getId(), request );
            }
            // Progress and plugin list go to every session, not only to those viewing this plugin
            // and language.
            sendProgress( sessionClient );
            sendPluginList( sessionClient );
        }
    }

    /**
     * Tells the client how many unsaved translations exist.
     * 
     * @param amount numbers of unsaved translations
     */
    public void sendUnsavedTranslations( int amount )
    {
        // One payload object is built here and shared by the supplier of every session.
        UnsavedTranslations unsavedTranslations = new UnsavedTranslations( amount );

        for( String sessionId : sessions.keySet() )
        {
            WebSocketEventHandler.getInstance()
                                 .sendEvent( sessionId,
                                             ( ) -> new WebSocketEventData( "translation_unsavedtranslations",
                                                                            unsavedTranslations ) );
        }
    }

    private void sendPluginList( ClientState state )
    {
        WebSocketEventHandler.getInstance().sendEvent( state.getId(), () -> {

            Set<String> pluginIds = new HashSet<>();
            // Read inside the supplier, so it is the session's request at the moment the event is
            // built.
            String searchTerm = state.getRequest().getSearchTerm();
            // With a search term only plugins with at least one hit are listed; without one, every
            // plugin that has loaded bundles is listed.
            if(!StringFunctions.isEmpty( searchTerm ))
            {
                Set<TranslationEntryRef> result = LabelSearchIndex.getInstance().search( searchTerm );
                for( TranslationEntryRef translationEntryRef : result )
                {
                    pluginIds.add( translationEntryRef.pluginId );
                }
            }
            else
            {
                pluginIds = LoaderUtils.getLoadedBundles().keySet();
            }

            // Plugin ids are mapped to their distinct groups, then sorted by display name.
            List<LocalizedKey> localizedGroups = buildGroupList( pluginIds );

            localizedGroups.sort( ( lh, rh ) -> lh.getDisplayName().compareTo( rh.getDisplayName() ) );
            // The session's language drives the per-plugin progress; with no language,
            // buildPluginGroups leaves it at -1.
            Map<String, List<PluginListEntry>> localizedPluginMap = buildPluginGroups( pluginIds,
                                                                                      state.request.getLanguage() );

            PluginListResponse plugins = new PluginListResponse( localizedGroups, localizedPluginMap );
            return new WebSocketEventData( "translation_pluginlistresponse", plugins );
        } );
    }

    private void sendTranslations( String sessionId, TranslationStateRequest request )
    {
        WebSocketEventHandler.getInstance().sendEvent( sessionId, () -> {
            Map<String, List<TranslationsEntry>> translationsGroupedByBundle = new HashMap<>();
            String search = request.getSearchTerm();
            // <Bundlename, Display names>
            Map<String, String> bundleNames = new HashMap<>();

            TranslationManager tm = TranslationManager.getInstance();
            // Null when the plugin has no loaded bundles; the unfiltered branch then sends an
            // empty map.
            Set<String> bundles = LoaderUtils.getLoadedBundles().get( request.getPluginId() );

            List<LocalizedKey> allKeys = TranslationFiles.getLocalizedKeys( request.getPluginId() );
            allKeys.sort( ( lh, rh ) -> rh.getDisplayName().compareTo( lh.getDisplayName() ) );

            for( LocalizedKey key : allKeys )
            {
                bundleNames.put( key.getKey(), key.getDisplayName() );
            }

            // Without a search, every English key of every bundle of the plugin is listed.
            if(StringFunctions.isEmpty( search ))
            {
                if(bundles != null)
                {
                    for( String bundle : bundles )
                    {
                        BundleKey targetBundleKey = new BundleKey( request.getPluginId(),
                                                                   bundle,
                                                                   request.getLanguage() );

                        BundleKey englishBundleKey = new BundleKey( request.getPluginId(),
                                                                    bundle,
                                                                    "en" );

                        // Per bundle three sources are read: all class-loader text for the target
                        // language, the text shipped in the plugin jar, and the English text; the
                        // first two give null for a key the language lacks.
                        Properties displayTranslations = tm.loadFromClassLoaderAll( targetBundleKey );

                        Properties jarTranslations = tm.loadFromPluginJar( targetBundleKey );

                        Set<Entry<Object, Object>> englishEntries = tm.loadFromClassLoaderAll( englishBundleKey ).entrySet();

                        List<TranslationsEntry> translations = new ArrayList<>();
                        // Keys follow the English bundle, so keys that exist only in the target
                        // language are not listed.
                        for( Iterator<Entry<Object, Object>> iterator = englishEntries.iterator(); iterator.hasNext(); )
                        {
                            Entry<Object, Object> entry = iterator.next();

                            String key = (String)entry.getKey();
                            String englishTranslation = (String)entry.getValue();
                            String displayTranslation = (String)displayTranslations.get( entry.getKey() );
                            String jarTranslation = (String)jarTranslations.get( entry.getKey() );
                            translations.add( new TranslationsEntry( key,
                                                                     englishTranslation,
                                                                     displayTranslation,
                                                                     jarTranslation ) );
                        }

                        // Entries within a bundle are ordered by key string.
                        translations.sort( ( lh, rh ) -> lh.getKey().compareTo( rh.getKey() ) );

                        translationsGroupedByBundle.put( bundle, translations );
                    }
                }
            }
            else
            {
                // only the search hits of the requested plugin, grouped by bundle name
                Set<TranslationEntryRef> searchResult = LabelSearchIndex.getInstance().search( search );

                // Caches live for one supplier run and are keyed by BundleKey, so a bundle with
                // many hits is loaded once per language instead of once per hit.
                Map<BundleKey, Properties> cache = new HashMap<>();
                Map<BundleKey, Properties> jarTranslationsMap = new HashMap<>();
                for( TranslationEntryRef entryRef : searchResult )
                {
                    // The search index spans all plugins; hits in other plugins are dropped.
                    if(!entryRef.pluginId.equals( request.getPluginId() ))
                    {
                        continue;
                    }

                    BundleKey englishBundleKey = new BundleKey( entryRef.pluginId,
                                                                entryRef.bundleName,
                                                                "en" );
                    Properties english = cache.get( englishBundleKey );
                    if(english == null)
                    {
                        cache.put( englishBundleKey, english = tm.loadFromClassLoaderAll( englishBundleKey ) );
                    }
                    BundleKey targetBundleKey = new BundleKey( entryRef.pluginId,
                                                               entryRef.bundleName,
                                                               request.getLanguage() );

                    Properties target = cache.get( targetBundleKey );
                    if(target == null)
                    {
                        cache.put( targetBundleKey, target = tm.loadFromClassLoaderAll( targetBundleKey ) );
                    }

                    Properties jarTranslations = jarTranslationsMap.get( targetBundleKey );
                    if(jarTranslations == null)
                    {
                        jarTranslationsMap.put( targetBundleKey, jarTranslations = tm.loadFromPluginJar( targetBundleKey ) );
                    }

                    // Lists are keyed by bundle name alone; all kept hits belong to the requested
                    // plugin, so bundle names of different plugins cannot mix here.
                    List<TranslationsEntry> translations = translationsGroupedByBundle.get( entryRef.bundleName );
                    if(translations == null)
                    {
                        translations = new ArrayList<>();
                    }
                    translationsGroupedByBundle.put( entryRef.bundleName, translations );

                    // The labeled block skips the add when the key is already in this bundle's
                    // list, so duplicate hits yield one entry.
                    skip:
                    {
                        for( TranslationsEntry translationsEntry : translations )
                        {
                            if(entryRef.key.equals( translationsEntry.getKey() ))
                            {
                                break skip;
                            }
                        }
                        translations.add( new TranslationsEntry( entryRef.key,
                                                                 english.getProperty( entryRef.key ),
                                                                 target.getProperty( entryRef.key ),
                                                                 jarTranslations.getProperty( entryRef.key ) ) );
                        // Sorting after each add keeps the list ordered by key at every step; hits
                        // c, a, b give [c], then [a, c], then [a, b, c].
                        translations.sort( ( lh, rh ) -> lh.getKey().compareTo( rh.getKey() ) );
                    }
                }
            }

            return new WebSocketEventData( "translation_translationresponse",
                                           new TranslationsResponse( translationsGroupedByBundle, bundleNames ) );

        } );
    }

    private List<LocalizedKey> buildGroupList( Set<String> pluginIds )
    {
        List<LocalizedKey> localizedGroups = new ArrayList<>();
        Locale localeContext = ClientLocale.getThreadLocale();
        for( String pluginId : pluginIds )
        {
            ServerPluginDescription serverPluginDescription = ServerPluginManager.getInstance()
                                                                                 .getPluginDescription( pluginId );
            // Plugins without a description are left out of the group list.
            if( serverPluginDescription == null )
            {
                continue;
            }
            String displayName = serverPluginDescription.getDisplayName( "group", localeContext );
            LocalizedKey localizedGroup = new LocalizedKey( serverPluginDescription.getGroup(), displayName );

            // Plugins sharing a group produce one entry, as long as their LocalizedKey values are
            // equal.
            if(!localizedGroups.contains( localizedGroup ))
            {
                localizedGroups.add( localizedGroup );
            }
        }
        return localizedGroups;
    }

    private Map<String, List<PluginListEntry>> buildPluginGroups( Set<String> pluginIds, String language )
    {
        Map<String, List<PluginListEntry>> groupMap = new HashMap<>();
        Locale localeContext = ClientLocale.getThreadLocale();
        TranslationManager tm = TranslationManager.getInstance();

        for( String pluginId : pluginIds )
        {
            ServerPluginDescription pluginDescription = ServerPluginManager.getInstance()
                                                                           .getPluginDescription( pluginId );
            if(pluginDescription != null)
            {
                String displayName = pluginDescription.getDisplayName( "id", localeContext );
                String description = pluginDescription.getDisplayName( "description", localeContext );

                // Plugins with a null or empty group are left out of the map entirely, even though
                // their names were already looked up.
                if(pluginDescription.getGroup() == null || pluginDescription.getGroup().isEmpty())
                {
                    continue;
                }
                List<PluginListEntry> plugins = groupMap.computeIfAbsent( pluginDescription.getGroup(),
                                                                          k -> new ArrayList<>() );
                // -1 marks that no language is selected, so no progress applies to the entry.
                int progress = -1;
                if(!StringFunctions.isEmpty( language ))
                {
                    int translationSize = tm.countTranslations( pluginId, "en" );
                    progress = computePercent( translationSize,
                                               tm.countNonEmptyTranslations( pluginId, language ) );
                }
                PluginListEntry pluginListEntry = new PluginListEntry( pluginId, displayName, description, progress );
                if(!plugins.contains( pluginListEntry ))
                {
                    plugins.add( pluginListEntry );
                }
                // The group's list is re-sorted by display name after every plugin, so it ends
                // ordered no matter how the ids were iterated.
                groupMap.get( pluginDescription.getGroup() )
                        .sort( ( lh, rh ) -> lh.getDisplayName().compareTo( rh.getDisplayName() ) );
            }
        }
        return groupMap;
    }

    /**
     * Percentage of the translated entries; values of 50 or more are rounded down, smaller values up.
     */
    private int computePercent( int translationSize, int languageSize )
    {
        // A total of zero gives 0 rather than dividing by zero.
        double d = translationSize == 0 ? 0 : ((double)(100 * languageSize)) / translationSize;
        // 299 of 300 is 99.67 and floors to 99, so 100 appears only when all entries are done; 1
        // of 300 is 0.33 and ceils to 1, so any started language shows at least 1.
        return (int)(d >= 50 ? Math.floor( d ) : Math.ceil( d ));
    }

    /**
     * Holds the client properties
     */
    static class ClientState
    {
        @Nonnull
        private String id;

        @Nonnull
        private TranslationStateRequest request;

        /**
         * Last grouped progress response sent to this session; null until the first one, and
         * compared against in sendGroupedInformation.
         */
        @Nullable
        private GroupedInformationResponse response;

        ClientState( String id, @Nonnull TranslationStateRequest request )
        {
            this.id = id;
            this.request = request;
        }

        String getId()
        {
            return id;
        }

        void setRequest( @Nonnull TranslationStateRequest request )
        {
            this.request = request;
        }

        @Nonnull
        public TranslationStateRequest getRequest()
        {
            return request;
        }

        public GroupedInformationResponse getResponse()
        {
            return response;
        }

        public void setResponse( GroupedInformationResponse response )
        {
            this.response = response;
        }
    }

    /**
     * Send a translation event response to the clients with the same plugin.
     * 
     * @param eventName the name of the event
     * @param pluginId the plugin id
     * @param language Language which is supported in the current response
     * @param entries translations to send to the client
     */
    public void sendTranslationEvent( String eventName, String pluginId, String language, Iterable<TranslationEntryRef> entries)
    {
        // Built once from all entries and shared by the supplier of every matching session.
        TranslationEventResponse translationEventResponse = new TranslationEventResponse();
        entries.forEach( e -> translationEventResponse.addTranslationEntry( e ) );
        
        // Only sessions whose current request has exactly this plugin id and this language receive
        // the event.
        sessions.entrySet().stream().filter( e -> {
            TranslationStateRequest request = e.getValue().getRequest();
            if(!pluginId.equals( request.getPluginId() ) || !language.equals( request.getLanguage() ))
            {
                return false;
            }
            return true;
        } ).forEach( v -> WebSocketEventHandler.getInstance().sendEvent( v.getKey(), () -> {
            return new WebSocketEventData( eventName, translationEventResponse );
        } ) );
    }

}
