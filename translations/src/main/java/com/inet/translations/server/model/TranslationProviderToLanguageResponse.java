package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.provider.TranslationsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a data model for translation provider to language response.
 * It contains a map of provider names to their corresponding language names.
 */
@JsonData
public class TranslationProviderToLanguageResponse
{

  private Map<String, List<String>> provider = new HashMap<>();

  /**
   * This method creates a TranslationProviderToLanguageResponse object from a list of TranslationsProvider objects.
   * Each TranslationsProvider object is used to populate a new entry in the provider map of the response object.
   * The entry's key is the extension name of the TranslationsProvider, and its value is the list returned by getBundleNames.
   *
   * @param provider A list of TranslationsProvider objects to be converted into a TranslationProviderToLanguageResponse object.
   * @return A TranslationProviderToLanguageResponse object.
   */
  public static TranslationProviderToLanguageResponse from(List<TranslationsProvider> provider)
  {
    TranslationProviderToLanguageResponse response = new TranslationProviderToLanguageResponse();
    // An empty list yields an empty map.
    for( TranslationsProvider p : provider )
    {
      // Values are the provider's bundle names. A later provider with the same extension name
      // replaces the earlier one.
      response.provider.put( p.getExtensionName(), p.getBundleNames());
    }
    return response;
  }
}
