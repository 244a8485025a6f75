package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * This class represents a request to save translations.
 * It contains methods to retrieve translation keys and their values, as well as getters for the plugin ID and language.
 * <p>
 * This class is marked with the JsonData annotation, indicating that it can be serialized to or deserialized from JSON.
 */
@JsonData
public class SaveTranslationsRequest
{

    private String pluginId;

    private String language;

    /**
     * This maps bundle name to updates. Plugin and language apply to every entry.
     */
    private Map<String, List<SingleTranslationUpdate>> translations;

    /**
     * Protected constructor for internal use.
     */
    protected SaveTranslationsRequest()
    {

    }
    
    /**
     * This method retrieves the list of unique identifiers for each translation in the request.
     * <p>
     * It uses Java streams to process the 'translations' map, which contains bundle names and their respective
     * SingleTranslationUpdate objects.
     * <p>
     * For each entry in the map, it maps the SingleTranslationUpdate objects to new TranslationEntryRef objects that include
     * the plugin ID, bundle name, language and translation key.
     * It then collects these new objects into a list, which is returned as the result of this method.
     *
     * @return A list of TranslationEntryRef objects, each representing a unique translation in the request.
     */
    public List<TranslationEntryRef> getTranslationKeys()
    {
        // Keys are flattened per bundle. A key listed twice in one bundle produces two equal
        // references.
        return translations.entrySet()
                           .stream()
                           .flatMap( i -> i.getValue()
                                           .stream()
                                           .map( x -> new TranslationEntryRef( pluginId, i.getKey(), language, x.getKey() ) ) )
                           .collect( Collectors.toList() );
    }

    /**
     * This method retrieves the value of a translation entry given its unique identifier.
     *
     * @param key The unique identifier of the translation entry.
     * @return The custom translation of the entry if it exists, otherwise null.
     */
    public String getValue(TranslationEntryRef key)
    {
        // The match uses only bundle name and key, ignoring the reference's plugin and language.
        // For a repeated key the first update wins, so both references get its value.
        Optional<SingleTranslationUpdate> found = translations.getOrDefault(key.bundleName, Collections.emptyList()).stream().filter(i -> i.getKey().equals(key.key)).findFirst();
        if(!found.isPresent()){
            return null;
        }
        return found.get().getCustomTranslation();
    }

    /**
     * This method retrieves the plugin ID associated with this translation request.
     *
     * @return The plugin ID.
     */
    public String getPluginId()
    {
        return pluginId;
    }

    /**
     * This method returns the language associated with this translation request.
     *
     * @return The language.
     */
    public String getLanguage()
    {
        return language;
    }

}
