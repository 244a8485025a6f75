/*
 * Tracks each translation client's websocket connection together with its last state request, and
 * pushes translations, progress percentages and plugin lists to it as events. handleStateRequest
 * creates or updates a ClientState per connection id. The update, refresh and broadcast methods
 * walk all stored states and send events to those whose selected plugin and language match. Every
 * outgoing event is built in a supplier handed to WebSocketEventHandler.sendEvent, so its data is
 * read from ResourceManager, LoaderUtils and the search index when that supplier runs. Only
 * removeState deletes a state, so it has to be called when a connection closes.
 */
package com.inet.translations.server;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.translations.BundleKey;
import com.inet.classloader.translations.LanguageUtils;
import com.inet.classloader.translations.ResourceEventListener;
import com.inet.classloader.translations.ResourceManager;
import com.inet.classloader.translations.TranslationKey;
import com.inet.classloader.translations.TranslationSearchIndex;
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
import com.inet.translations.server.model.TranslationsEntry;
import com.inet.translations.server.model.TranslationsResponse;
import com.inet.translations.server.model.UnsavedTranslations;
import com.inet.translations.server.model.internal.LocalizedLanguageProgress;
import com.inet.translations.server.model.internal.PluginListEntry;
import com.inet.translations.server.provider.ExternalTranslationsProvider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the state of the connected translation clients and sends them updates over the websocket.
 */
@SuppressWarnings("nls")
public class TranslationServerHandler implements ResourceEventListener
{
    /**
     * Client states keyed by connection id; a concurrent map, so the loops below can iterate it
     * while entries are added or removed.
     */
    private final Map<String, ClientState> states = new ConcurrentHashMap<>();

    /**
     * Created eagerly when the class loads, which also runs the constructor's listener
     * registration.
     */
    private final static TranslationServerHandler instance = new TranslationServerHandler();

    /**
     * Starts true and is set to false by the first removeStaleUserLabels call, so the cleanup task
     * is scheduled at most once per class load.
     */
    private static boolean labelsCleaned = true;

    /**
     * @return Instance of ServerHandler
     */
    public static TranslationServerHandler getInstance()
    {
        return instance;
    }

    private TranslationServerHandler()
    {
        // Registers the singleton with ResourceManager as a resource event listener; nothing here
        // unregisters it.
        ResourceManager.getInstance().addListner(this);
    }

    /**
     * Handel a state change detected by the client sent in the request
     *
     * @param connectionId the id of the connection resource
     * @param request the request containing the state
     */
    public void handleStateRequest( @Nonnull String connectionId, @Nonnull TranslationStateRequest request )
    {
        ClientState state = states.get( connectionId );
        // No state means this is the connection's first request: the state is stored, the one-time
        // label cleanup is triggered, and the init options and available translation providers are
        // sent only this once.
        if( state == null )
        {
            state = new ClientState( connectionId, request );
            states.put( connectionId, state );
            removeStaleUserLabels();
            sendInitOptions( state );
            sendTranslationProviders( state );
        }
        else
        {
            // Later requests only replace the stored request; the cached grouped response is kept,
            // so progress is re-sent only when it differs.
            state.setRequest( request );
        }

        // The plugin list is re-sent on every request because it depends on the request's search
        // term and language.
        sendPluginList( state );
        // Translations need both a plugin and a language; without them the client only gets the
        // plugin list and progress.
        if( !StringFunctions.isEmpty( request.getPluginId() ) && !StringFunctions.isEmpty( request.getLanguage() ) )
        {
            sendTranslationResponse( connectionId, request );
        }
        sendProgress( state );
    }

    /**
     * Removes user labels whose keys no longer exist in the original English labels. Runs only once.
     */
    private synchronized void removeStaleUserLabels()
    {
        // Flag check and set run synchronized, so just the first caller schedules the task.
        if( !labelsCleaned )
        {
            // A later caller returns here without scheduling anything.
            return;
        }
        labelsCleaned = false;

        // Runs on the common pool so the first client request does not wait for the scan;
        // doPrivileged runs the loop with this code's own permissions rather than the caller's.
        ForkJoinPool.commonPool().execute( () -> AccessController.doPrivileged( (PrivilegedAction<Void>)() -> {
            final ResourceManager resourceManager = ResourceManager.getInstance();
            LoaderUtils.getLoadedBundles().forEach( ( pluginId, bundleNames ) -> {
                for( String bundleName : bundleNames )
                {
                    // The English original keys of the bundle are the reference set that decides
                    // which user labels are stale.
                    final Set<Object> nativeKeys =
                        resourceManager.getOriginalLabels( new BundleKey( pluginId, bundleName, "en" ) ).keySet();
                    // Each language the plugin supports is checked against the same English key
                    // set.
                    for( String language : resourceManager.getSupportedLanguages( pluginId ) )
                    {
                        final Properties userLabels =
                            resourceManager.getUserLabels( new BundleKey( pluginId, bundleName, language ) );
                        final Set<String> propertiesToRemove = (Set<String>)(Set<?>)userLabels.keySet();
                        // After removeAll only user keys absent from the English originals remain;
                        // e.g. user keys {a, b, x} and English keys {a, b} leave {x}.
                        propertiesToRemove.removeAll( nativeKeys );

                        // do a user label update for removed keys
                        propertiesToRemove.forEach( key -> {
                            String oldValue = userLabels.getProperty( key );
                            // Each stale key is updated to an empty value through
                            // updateWithoutNotification, with its previous value passed as the old
                            // value.
                            resourceManager.updateWithoutNotification( new TranslationKey( pluginId, bundleName, language, key ),
                                                                       oldValue,
                                                                       "" );
                        } );
                    }
                }
            } );
            return null;
        } ) );
    }

    private void sendInitOptions( ClientState state )
    {
        // Sent once per connection, from the first-request path of handleStateRequest.
        WebSocketEventHandler.getInstance()
                             .sendEvent( state.connectionId, () -> new WebSocketEventData( "translations_initoptions",
                                                                                           new TranslationClientInitResponse() ) );
    }

    private void sendTranslationProviders( ClientState state )
    {
        WebSocketEventHandler.getInstance().sendEvent( state.connectionId, () -> {
            // Only providers whose isAvailable returns true when the supplier runs are listed.
            List<ExternalTranslationsProvider> translationProviders =
                ServerPluginManager.getInstance().get( ExternalTranslationsProvider.class ).stream().filter(
                                                                                                             ExternalTranslationsProvider::isAvailable )
                                   .collect( Collectors.toList() );
            return new WebSocketEventData( "translation_translationprovider",
                                           TranslationProviderToLanguageResponse.from( translationProviders ) );
        } );
    }

    /**
     * Remove client state. To be called on connection close.
     * 
     * @param connectionId the connection id of the client
     */
    public void removeState( String connectionId )
    {
        // Drops the state and its cached grouped response; a later request with the same id goes
        // through the first-request path again.
        states.remove( connectionId );
    }

    /**
     * Send an error to all clients
     *
     * @param message the error message
     */
    public void sendError( @Nonnull String message )
    {
        for( String key : states.keySet() )
        {
            // The same message is sent as a separate event to each stored connection.
            WebSocketEventHandler.getInstance().sendEvent( key, () -> new WebSocketEventData( "error", message ) );
        }
    }

    /**
     * Send information about the completeness of a plugin to all clients
     *
     * @param pluginId the name of the plugin
     */
    public void sendTranslationsProgress( @Nonnull String pluginId )
    {
        for( Entry<String, ClientState> entry : states.entrySet() )
        {
            ClientState state = entry.getValue();
            String clientPluginId = state.getRequest().getPluginId();
            // Clients with no plugin selected also receive progress, besides those showing the
            // changed plugin.
            if( StringFunctions.isEmpty( clientPluginId ) || pluginId.equals( clientPluginId ) )
            {
                sendProgress( state );
            }
        }
    }

    /**
     * Send the progress of the translations. I.e. which languages are supported and which are fully translated.
     * 
     * @param state state
     */
    private void sendProgress( @Nonnull ClientState state )
    {
        final String pluginId = state.getRequest().getPluginId();
        final ResourceManager resourceManager = ResourceManager.getInstance();
        // The English original label count is the 100 % base for every language's percentage.
        final int originalLabelCount = resourceManager.getOriginalLabelCount( pluginId, "en" );

        // All languages ResourceManager supports, not only those of the selected plugin.
        Set<String> supportedLanguages = resourceManager.getSupportedLanguages();
        Map<String, Integer> percentages = new HashMap<>();
        for( String language : supportedLanguages )
        {
            // English is skipped here because sendGroupedInformation adds it with a fixed 100.
            if( "en".equals( language ) )
            {
                continue;
            }

            int currentlabelCount = resourceManager.getCurrentLabelCount( pluginId, language );
            // E.g. 150 English labels and 90 current labels in a language give 60.
            percentages.put( language, calcPercent( originalLabelCount, currentlabelCount ) );
        }

        sendGroupedInformation( state, supportedLanguages, percentages );
    }

    private void sendGroupedInformation( ClientState state,
                                         Set<String> allLanguages,
                                         Map<String, Integer> percentages )
    {
        WebSocketEventHandler.getInstance().sendEvent( state.getConnectionId(), () -> {
            List<LocalizedLanguageProgress> groupedLanguages = new ArrayList<>();
            // Additional languages are derived from the full supported set, English included.
            List<Locale> additionalLanguages = LanguageUtils.getAdditionalLanguages( allLanguages );
            // English is always listed first in the unsorted list with progress 100.
            groupedLanguages.add( new LocalizedLanguageProgress( "en",
                                                                 LocaleUtils.valueOf( "en" )
                                                                            .getDisplayName( ClientLocale.getThreadLocale() ),
                                                                 100 ) );
            for( Entry<String, Integer> entry : percentages.entrySet() )
            {
                groupedLanguages.add( new LocalizedLanguageProgress( entry.getKey(),
                                                                     LocaleUtils.valueOf( entry.getKey() )
                                                                                .getDisplayName( ClientLocale.getThreadLocale() ),
                                                                     entry.getValue() ) );
            }
            // Sorts by progress descending, then by display name; e.g. Italian 95, French 80,
            // German 80 become Italian, French, German.
            groupedLanguages.sort( (left, right) -> {
                int result = right.getProgress() - left.getProgress();
                if( result != 0 )
                {
                    return result;
                }
                return left.getDisplayName().compareTo( right.getDisplayName() );
            } );

            GroupedInformationResponse response = new GroupedInformationResponse( groupedLanguages, additionalLanguages );
            // When the response equals the cached one the supplier returns null instead of event
            // data; the cache is only replaced when the response changed.
            if( response.equals( state.getGroupedResponse() ) )
            {
                return null;
            }
            state.setGroupedResponse( response );
            return new WebSocketEventData( "translation_groupedinformationresponse", response );
        } );
    }

    /**
     * Send an update to all clients that use the plugins and language.
     *
     * @param key the key to update
     * @param value the new value
     */
    public void updateTranslations( TranslationKey key, String value )
    {
        for( ClientState state : states.values() )
        {
            TranslationStateRequest request = state.getRequest();
            // Only clients viewing the changed key's plugin and language get translation data.
            if( key.pluginId.equals( request.getPluginId() ) && key.language.equals( request.getLanguage() ) )
            {
                String connectionId = state.getConnectionId();
                // Without a search a single key update is enough; with a search the whole response
                // is rebuilt, since the changed value can alter which entries match.
                if( StringFunctions.isEmpty( request.getSearchTerm() ) )
                {
                    WebSocketEventHandler.getInstance().sendEvent( connectionId,
                                                                   () -> new WebSocketEventData( "translation_singletranslationupdate",
                                                                                                 new SingleTranslationUpdate( key.bundleName,
                                                                                                                              key.key,
                                                                                                                              value ) ) );
                }
                else
                {
                    sendTranslationResponse( connectionId, request );
                }
            }
            // Progress and the plugin list go to every client, matched or not, because both
            // include percentages that the change may move.
            sendProgress( state );
            sendPluginList( state );
        }
    }

    /**
     * Refresh the language of the plugin for all clients
     * 
     * @param pluginId who
     * @param language what
     */
    public void refreshPluginLanguage( @Nonnull String pluginId, @Nonnull String language )
    {
        for( ClientState state : states.values() )
        {
            TranslationStateRequest request = state.getRequest();
            // Clients viewing this plugin and language get the complete translation response
            // again.
            if( pluginId.equals( request.getPluginId() ) && language.equals( request.getLanguage() ) )
            {
                String connectionId = state.getConnectionId();
                sendTranslationResponse( connectionId, request );
            }
            // As in updateTranslations, progress and the plugin list are refreshed for every
            // client.
            sendProgress( state );
            sendPluginList( state );
        }
    }

    /**
     * Send number of unsaved translations
     *
     * @param numberOfchangesInGit number of unsaved translations
     */
    public void sendUnsavedTranslations( int numberOfchangesInGit )
    {
        // One payload object is built and shared by the events of all connections.
        UnsavedTranslations unsavedTranslations = new UnsavedTranslations( numberOfchangesInGit );
        for( String connectionId : states.keySet() )
        {
            WebSocketEventHandler.getInstance()
                                 .sendEvent( connectionId, () -> new WebSocketEventData( "translation_unsavedtranslations",
                                                                                         unsavedTranslations ) );
        }
    }

    /**
     * Send the list of all avaliable plugin ids
     *
     * @param state the state of the client
     */
    private void sendPluginList( ClientState state )
    {
        WebSocketEventHandler.getInstance().sendEvent( state.getConnectionId(), () -> {

            // collect plugins
            Set<String> pluginIds = new HashSet<>();
            // Read from the state when the supplier runs, so the newest request stored for the
            // connection decides the list.
            String searchTerm = state.getRequest().getSearchTerm();
            if( !StringFunctions.isEmpty( searchTerm ) )
            {
                // With a search term only plugins that have at least one hit are listed; the set
                // removes duplicate plugin ids.
                for( TranslationKey result : TranslationSearchIndex.getInstance().search( searchTerm ) )
                {
                    pluginIds.add( result.pluginId );
                }
            }
            else
            {
                // Without a search term every plugin with loaded bundles is listed.
                pluginIds = LoaderUtils.getLoadedBundles().keySet();
            }

            // assemble group keys
            List<LocalizedKey> groupKeys = buildGroupKeys( pluginIds );
            // Group keys are copied and sorted by display name for the client.
            List<LocalizedKey> sortedGroupKeys = new ArrayList<>( groupKeys );
            sortedGroupKeys.sort( (k1, k2) -> k1.getDisplayName().compareTo( k2.getDisplayName() ) );

            // group plugins
            Map<String, List<PluginListEntry>> groupedPlugins =
                groupPluginsByCategory( pluginIds, state.request.getLanguage() );

            return new WebSocketEventData( "translation_pluginlistresponse",
                                           new PluginListResponse( sortedGroupKeys, groupedPlugins ) );
        } );
    }

    /**
     * @param connectionId the connection id
     * @param request the state request
     */
    private void sendTranslationResponse( String connectionId, TranslationStateRequest request )
    {
        WebSocketEventHandler.getInstance().sendEvent( connectionId, () -> {
            // translation entries per bundle name
            Map<String, List<TranslationsEntry>> sendToClient = new HashMap<>();
            String searchTerm = new ClientState( connectionId, request ).getRequest().getSearchTerm();

            // prepare bundle display names
            Map<String, String> bundleName2DisplayName = new HashMap<>();
            final ResourceManager resourceManager = ResourceManager.getInstance();

            // Null when the plugin has no loaded bundles; the no-search branch then sends an empty
            // map.
            Set<String> pluginBundleNames = LoaderUtils.getLoadedBundles().get( request.getPluginId() );

            List<LocalizedKey> userFriendlyBundleNames =
                LanguageUtils.getUserFriendlyBundleNames( request.getPluginId() );
            // Maps each bundle name to its user-friendly display name, sent alongside the entries.
            userFriendlyBundleNames.sort( (k1, k2) -> k2.getDisplayName().compareTo( k1.getDisplayName() ) );
            for( LocalizedKey bundleNameLineEntry : userFriendlyBundleNames )
            {
                bundleName2DisplayName.put( bundleNameLineEntry.getKey(), bundleNameLineEntry.getDisplayName() );
            }

            // get all bundles for the plugin or all hits in the search
            // for each bundle or search hit translate them for the current language and create a
            // TranslationsEntry
            if( StringFunctions.isEmpty( searchTerm ) )
            {
                // Without a search term every bundle of the plugin is listed in full.
                if( pluginBundleNames != null )
                {
                    for( String bundleName : pluginBundleNames )
                    {
                        BundleKey bundleKey = new BundleKey( request.getPluginId(), bundleName, request.getLanguage() );
                        BundleKey bundleKeyEnglish = new BundleKey( request.getPluginId(), bundleName, "en" );

                        Properties originals = resourceManager.getOriginalLabels( bundleKey );
                        Properties users = resourceManager.getUserLabels( bundleKey );

                        Set<Entry<Object, Object>> baseEnglishProps =
                            resourceManager.getOriginalLabels( bundleKeyEnglish ).entrySet();

                        List<TranslationsEntry> translationEntries = new ArrayList<>();

                        // The English originals decide which keys appear; keys found only in the
                        // translated or user labels are not listed.
                        for( Entry<Object, Object> currentProps : baseEnglishProps )
                        {
                            String key = (String)currentProps.getKey();
                            String englishValue = (String)currentProps.getValue();
                            String translatedValue = (String)originals.get( currentProps.getKey() );
                            String userDefinedValue = (String)users.get( currentProps.getKey() );

                            // An empty English original falls back to the English user label for
                            // that key.
                            if( StringFunctions.isEmpty( englishValue ) )
                            {
                                englishValue =
                                    resourceManager.getUserLabels( bundleKeyEnglish ).getProperty( key );
                            }

                            translationEntries.add( new TranslationsEntry( key, englishValue, translatedValue,
                                                                           userDefinedValue ) );
                        }

                        // Sort the translation entries by key
                        translationEntries.sort( (entry1, entry2) -> entry1.getKey()
                                                                           .compareTo( entry2.getKey() ) );

                        sendToClient.put( bundleName, translationEntries );
                    }
                }
            }
            else
            {
                // With a search term only hits from the requested plugin are listed, grouped by
                // bundle.
                Set<TranslationKey> result =
                    TranslationSearchIndex.getInstance().search( searchTerm );

                // Caches Properties per BundleKey so each bundle's labels are fetched once per
                // response, however many hits it has.
                HashMap<BundleKey, Properties> originals = new HashMap<>();
                HashMap<BundleKey, Properties> users = new HashMap<>();

                for( TranslationKey search : result )
                {
                    // Hits from other plugins are skipped.
                    if( !search.pluginId.equals( request.getPluginId() ) )
                    {
                        continue;
                    }

                    BundleKey baseBundleKey = new BundleKey( search.pluginId, search.bundleName, "en" );
                    Properties baseProperties = originals.get( baseBundleKey );
                    if( baseProperties == null )
                    {
                        baseProperties = resourceManager.getOriginalLabels( baseBundleKey );
                        originals.put( baseBundleKey, baseProperties );
                    }

                    BundleKey newBundleKey = new BundleKey( search.pluginId, search.bundleName, request.getLanguage() );
                    Properties newOriginalProperties = originals.get( newBundleKey );
                    if( newOriginalProperties == null )
                    {
                        newOriginalProperties = resourceManager.getOriginalLabels( newBundleKey );
                        originals.put( newBundleKey, newOriginalProperties );
                    }

                    Properties userProperties = users.get( newBundleKey );
                    if( userProperties == null )
                    {
                        userProperties = resourceManager.getUserLabels( newBundleKey );
                        users.put( newBundleKey, userProperties );
                    }

                    List<TranslationsEntry> list = sendToClient.get( search.bundleName );
                    if( list == null )
                    {
                        list = new ArrayList<>();
                    }
                    // Puts the list into the map, which registers a newly created list.
                    sendToClient.put( search.bundleName, list );

                    // Hits that differ only in other fields, such as language, share a bundle name
                    // and key; only the first one is listed.
                    boolean alreadyAdded = false;
                    for( TranslationsEntry entry : list )
                    {
                        if( search.key.equals( entry.getKey() ) )
                        {
                            alreadyAdded = true;
                            break;
                        }
                    }

                    if( alreadyAdded )
                    {
                        continue;
                    }

                    // Same English fallback as in the no-search branch, taken from the English
                    // user labels.
                    String englishText = baseProperties.getProperty( search.key );
                    if( StringFunctions.isEmpty( englishText ) )
                    {
                        englishText = resourceManager.getUserLabels( baseBundleKey ).getProperty( search.key );
                    }

                    list.add( new TranslationsEntry( search.key, englishText, newOriginalProperties.getProperty( search.key ),
                                                     userProperties.getProperty( search.key ) ) );
                    // Re-sorting after each addition keeps the list ordered by key.
                    list.sort( (entry1, entry2) -> entry1.getKey().compareTo( entry2.getKey() ) );
                }
            }

            return new WebSocketEventData( "translation_translationresponse", new TranslationsResponse( sendToClient,
                                                                                                        bundleName2DisplayName ) );
        } );
    }

    /**
     * Group plugins by categories
     *
     * @param pluginIds name of current plugins
     * @param language the language for the translation progress, or null
     * @return a map with grouped plugin ids
     */
    private Map<String, List<PluginListEntry>> groupPluginsByCategory( Set<String> pluginIds, String language )
    {
        // Maps a normalized group name to the plugins in it, each list sorted by display name.
        Map<String, List<PluginListEntry>> groupedPlugins = new HashMap<>();

        Locale clientLocale = ClientLocale.getThreadLocale();
        final ResourceManager resourceManager = ResourceManager.getInstance();

        // group the plugin ids by group
        for( String pluginId : pluginIds )
        {
            ServerPluginDescription pluginDescription =
                ServerPluginManager.getInstance().getPluginDescription( pluginId );
            // Plugin ids without a description are left out of every group.
            if( pluginDescription == null )
            {
                continue;
            }
            String displayName = pluginDescription.getDisplayName( "id", clientLocale );
            String description = pluginDescription.getDisplayName( "description", clientLocale );
            if( description != null )
            {
                // The description is cut at the first line break at index 10 or later; e.g. "Short
                // text\nmore" becomes "Short text".
                int idx = description.indexOf( '\n', 10 );
                if( idx > 0 )
                {
                    description = description.substring( 0, idx ).trim();
                }
            }

            HashSet<String> groups = new HashSet<>();
            // A plugin can belong to several groups separated by ";"; names are trimmed and
            // lowercased so they match the keys from buildGroupKeys.
            for( String group : pluginDescription.getGroup().split( ";" ) )
            {
                groups.add( group.trim().toLowerCase() );
            }

            if( groups.isEmpty() )
            {
                continue;
            }

            // Stays -1 when no language is selected, so no percentage is computed.
            int percetageTranslated = -1;
            if( !StringFunctions.isEmpty( language ) )
            {
                int originalLabelCount = resourceManager.getOriginalLabelCount( pluginId, "en" );
                int currentlabelCount = resourceManager.getCurrentLabelCount( pluginId, language );
                percetageTranslated = calcPercent( originalLabelCount, currentlabelCount );
            }

            for( String groupName : groups )
            {
                List<PluginListEntry> plugins =
                    groupedPlugins.computeIfAbsent( groupName, k -> new ArrayList<>() );
                PluginListEntry entry = new PluginListEntry( pluginId, displayName, description, percetageTranslated );
                // An entry equal to one already in the group is not added a second time.
                if( !plugins.contains( entry ) )
                {
                    plugins.add( entry );
                }
                // The group list is sorted again after each insertion.
                groupedPlugins.get( groupName )
                              .sort( ( pluginEntry1, pluginEntry2 ) -> pluginEntry1.getDisplayName()
                                                                                   .compareTo( pluginEntry2.getDisplayName() ) );

            }
        }

        return groupedPlugins;
    }

    private int calcPercent( int originalLabelCount, int currentlabelCount )
    {
        // Gives 0 when the plugin has no English labels, avoiding a division by zero.
        double percetageTranslated = originalLabelCount == 0 ? 0 : (double)( 100 * currentlabelCount )
            / (double)originalLabelCount;
        // Below 50 the value is rounded up and from 50 on down, so partial progress never shows 0
        // or 100; e.g. 1 of 300 is 0.33 and gives 1, 299 of 300 is 99.67 and gives 99.
        return (int)( percetageTranslated >= 50 ? Math.floor( percetageTranslated )
                        : Math.ceil( percetageTranslated ) );
    }

    /**
     * Build supported group keys from list of plugin ids
     *
     * @param pluginIds collected plugin ids
     * @return list of {@link LocalizedKey}
     */
    private List<LocalizedKey> buildGroupKeys( Set<String> pluginIds )
    {
        List<LocalizedKey> groupKeys = new ArrayList<>();
        Locale clientLocale = ClientLocale.getThreadLocale();

        // build GroupKey with plugins
        ResourceBundle pluginCatBundle =
            ServerPluginDescription.PLUGIN_CATEGORIES_MSG.getBundle( ClientLocale.getThreadLocale() );
        for( String pluginId : pluginIds )
        {
            ServerPluginDescription pluginDescription =
                ServerPluginManager.getInstance().getPluginDescription( pluginId );
            if( pluginDescription == null )
            {
                continue;
            }
            // The plugin's own group title, used only as a fallback name below.
            String groupTitle = pluginDescription.getDisplayName( "group", clientLocale );
            for( String group : pluginDescription.getGroup().split( ";" ) )
            {
                String normalizedGroup = group.trim().toLowerCase();
                String groupName = normalizedGroup;
                // A name from the plugin categories bundle, looked up as "group.<name>", takes
                // precedence.
                if( pluginCatBundle.containsKey( "group." + normalizedGroup ) )
                {
                    groupName = pluginCatBundle.getString( "group." + normalizedGroup );
                }
                else if( groupKeys.isEmpty() && !StringFunctions.isEmpty( groupTitle ) )
                {
                    groupName = groupTitle;
                }
                LocalizedKey groupKey = new LocalizedKey( normalizedGroup, groupName );
                // A key already in the list is not added again.
                if( !groupKeys.contains( groupKey ) )
                {
                    groupKeys.add( groupKey );
                }
            }
        }
        return groupKeys;
    }

    /**
     * Mutable per-connection state: the last state request and the last grouped progress response
     * sent to that connection.
     */
    static class ClientState
    {
        @Nonnull
        private String connectionId;

        /**
         * Request capturing the client state
         */
        @Nonnull
        private TranslationStateRequest request;

        /**
         * Cached grouped information response, or null
         */
        @Nullable
        private GroupedInformationResponse groupedResponse;

        /**
         * Also created temporarily in sendTranslationResponse, where only its request is read.
         */
        ClientState( String connectionId, @Nonnull TranslationStateRequest request )
        {
            this.connectionId = connectionId;
            this.request = request;
        }

        String getConnectionId()
        {
            return connectionId;
        }

        void setRequest( @Nonnull TranslationStateRequest request )
        {
            this.request = request;
        }

        public @Nonnull TranslationStateRequest getRequest()
        {
            return request;
        }

        /**
         * @return properties for the grouped information
         */
        public GroupedInformationResponse getGroupedResponse()
        {
            return groupedResponse;
        }

        /**
         * @param groupedResponse group response properties
         */
        public void setGroupedResponse( GroupedInformationResponse groupedResponse )
        {
            this.groupedResponse = groupedResponse;
        }

    }

    /**
     * Notify the changed translations to the websocket connections
     *
     * @param event which event occurred
     * @param pluginId unique id of the plugin
     * @param language updated language
     * @param keyList programatically changed translation keys
     */
    public void broadcastTranslationEvent( String event, String pluginId, String language, Iterable<TranslationKey> keyList )
    {
        // The response is built once from all keys and shared by the events of every matching
        // client.
        final TranslationEventResponse response = new TranslationEventResponse();
        keyList.forEach( response::addTranslationEntry );
        // Only clients viewing exactly this plugin and language receive the event, under the given
        // event name.
        states.entrySet().stream().filter( entry -> {
            TranslationStateRequest request = entry.getValue().getRequest();
            return pluginId.equals( request.getPluginId() ) && language.equals( request.getLanguage() );
        } ).forEach( entry -> WebSocketEventHandler.getInstance().sendEvent( entry.getKey(),
                                                                             () -> new WebSocketEventData( event, response ) ) );
    }
}
