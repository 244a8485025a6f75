package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.classloader.translations.TranslationKey;
import com.inet.http.ClientMessageException;
import com.inet.plugin.ServerPluginManager;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.model.internal.BundleObject;
import com.inet.translations.server.provider.ExternalTranslationsProvider;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Server object that parses the automatic message given from the client. The request mostly
 * is used to construct the {@link TranslationKey}s.
 *
 */
@JsonData
public class GetTranslationRequest implements Iterable<TranslationKey> {

    /**
     * Extension name of the provider, looked up in getProvider.
     */
    private String provider;
    private String pluginId;
    private String language;
    /**
     * Bundles with their key lists. The iterator walks them flattened, one TranslationKey per
     * listed key.
     */
    private List<BundleObject> requestedKeys;

    /**
     * Returns the plugin id to translate.
     * 
     * @return the plugin id that will be translated.
     */
    public String getPluginId() {
        return pluginId;
    }

    /**
     * Contains the requested language of the client.
     * 
     * @return the language of the request.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Searches the already loaded server plugins for a {@link ExternalTranslationsProvider}.
     * This only searches the plugins for an external translation provider and then returns the
     * instance as such.
     * 
     * @return the translation-provider registered.
     */
    public ExternalTranslationsProvider getProvider() {
        try {
            // An unknown provider name is turned into a message shown to the client.
            return ServerPluginManager.getInstance().getSingleInstanceByName(ExternalTranslationsProvider.class, provider, false);
        } catch (IllegalStateException e) {
            throw new ClientMessageException(TranslationsServerPlugin.MSG.getMsg("translations.externalProvider.unknown"));
        }
    }

    /**
     * Empty private constructor for the JSON deserialization.
     */
    private GetTranslationRequest() {

    }

    @Override
    public Iterator<TranslationKey> iterator() {
        // Walks bundle by bundle. An empty bundle before the last yields one null. Example:
        // bundles a(2 keys), b(0), c(1) give a1, a2, null, c1. A trailing empty bundle yields
        // nothing.
        return new Iterator<TranslationKey>() {

            /**
             * The index of the current bundle in the requested keys.
             */
            private int bundleIndex = 0;

            /**
             * The current index of the translationKeys which belongs to the bundle.
             */
            private int keyIndex = 0;

            @Override
            public boolean hasNext() {
                // Any bundle before the last reports more elements without checking its keys. This
                // is where the null from an empty bundle comes from.
                if (bundleIndex < requestedKeys.size() - 1) {
                    return true;
                }
                if (bundleIndex >= requestedKeys.size()) {
                    return false;
                }

                return keyIndex < requestedKeys.get(bundleIndex).getTranslationKeys().size();
            }

            @Override
            public @Nullable TranslationKey next() {
                BundleObject translationObject = requestedKeys.get(bundleIndex);
                try {
                    String string = translationObject.getTranslationKeys().get(keyIndex++);
                    return new TranslationKey(pluginId, translationObject.getBundleName(), language, string);
                } catch (IndexOutOfBoundsException t) {
                    return null;
                } finally {
                    // Runs after the exception too, so an empty bundle is left behind after its
                    // single null.
                    if (keyIndex >= translationObject.getTranslationKeys().size()) {
                        bundleIndex++;
                        keyIndex = 0;
                    }
                }
            }
        };
    }
}
