package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.model.internal.TranslationsEntry;

import java.util.List;
import java.util.Map;

/**
 * This class represents the response of the translations for a specific plugin and language.
 */
@JsonData
public class TranslationsResponse
{

  /**
   * The translations for each bundle. The key is the bundle name and the value is a list of translations
   */
  private Map<String, List<TranslationsEntry>> translations;

  /**
   * The bundle names and their translated names. The key is the bundle name in its raw form and the value is the translated name
   */
  private Map<String, String> bundleNames;

  /**
   * Creates a new TranslationsResponse with the given translations.
   *
   * @param translations the translations
   * @param bundleNames the bundle names
   */
  public TranslationsResponse( Map<String, List<TranslationsEntry>> translations, Map<String, String> bundleNames )
  {
    // Both maps are kept by reference, so later changes the caller makes to them appear in the
    // response.
    this.translations = translations;
    this.bundleNames = bundleNames;
  }
}
