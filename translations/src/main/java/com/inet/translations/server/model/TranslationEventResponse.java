package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a response for a translation event.
 * <p>
 * It contains a map of translation entries, where the key is the bundle name and the value is a list of keys
 * associated with that bundle. This structure allows for efficient storage and retrieval of translation entries
 * based on their bundle names.
 * </p>
 */
@JsonData
public class TranslationEventResponse
{

  /**
   * Keys are grouped by bundle name only, so all added references are expected to share one plugin
   * and language. Duplicates are kept in insertion order.
   */
  private Map<String, List<String>> translationEntries = new HashMap<>();

  /**
   * This method adds a new translation entry to the response.
   * @param entry The reference to the translation entry to be added.
   */
  public void addTranslationEntry( TranslationEntryRef entry )
  {
    translationEntries.computeIfAbsent( entry.bundleName, key -> new ArrayList<>() ).add( entry.key );
  }
}
