package com.inet.translations.server.resource;

import com.inet.lib.util.StringFunctions;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.TranslationSessionRegistry;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;

/**
 * This class store all modifications that are done by the translators to commit
 * them in the server.
 * 
 */
class LabelWriteQueue {

    /**
     * Only the latest value per entry is kept; a later edit to the same entry before the flush
     * replaces the earlier one.
     */
    private final ConcurrentHashMap<TranslationEntryRef, String> pendingValues = new ConcurrentHashMap<>();

    private DefaultTimerTask flushTask;

    /**
     * Add a modified value.
     * 
     * @param entry the reference to the entry
     * @param newValue the new values
     */
    void enqueue(TranslationEntryRef entry, String newValue) {
        // ConcurrentHashMap does not accept null values, so null is stored as an empty string.
        if (newValue == null) {
            newValue = "";
        }
        pendingValues.put(entry, newValue);
        scheduleFlush();
    }

    /**
     * Returns the pending modifications that are not yet saved.
     * 
     * @return the pending entries
     */
    @Nonnull
    Set<Map.Entry<TranslationEntryRef, String>> getEntries() {
        return pendingValues.entrySet();
    }

    private void scheduleFlush() {
        // execute now at fork join pool
        ForkJoinPool.commonPool().execute(() -> {
            TranslationSessionRegistry.getInstance().sendUnsavedTranslations(pendingValues.size());
            synchronized (this) {
                if (flushTask == null) {
                    flushTask = new DefaultTimerTask() {
                        @Override
                        public void runImpl() throws Throwable {
                            // Each pass saves only one plugin, so passes repeat until the queue is
                            // empty.
                            while (flushPending()) {
                                // repeat until no more pending entries
                            }
                            synchronized (LabelWriteQueue.this) {
                                // Once this is cleared, the next enqueue schedules a new task. An
                                // edit enqueued after the last pass found the queue empty gets one here.
                                flushTask = null;
                                if (!pendingValues.isEmpty()) {
                                    scheduleFlush();
                                }
                            }
                            TranslationSessionRegistry.getInstance().sendUnsavedTranslations(pendingValues.size());
                        }
                    };
                    DefaultTimer.getInstance().schedule(flushTask, 20 * 1000);
                }
            }
        });
    }

    /**
     * Takes the plugin of the first pending entry, loads its archive once, moves every entry of
     * that plugin into it and saves. Returns true whenever something was written or attempted.
     */
    private boolean flushPending() {
        String pluginId = null;
        TranslationArchive archive = null;
        Iterator<Map.Entry<TranslationEntryRef, String>> iterator = pendingValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TranslationEntryRef, String> e = iterator.next();
            TranslationEntryRef entry = e.getKey();
            if (pluginId == null) {
                pluginId = entry.pluginId;
                archive = new TranslationArchive(pluginId);
                archive.load();
            } else {
                if (!pluginId.equals(entry.pluginId)) {
                    // Entries of other plugins stay queued for a later pass.
                    continue;
                }
            }
            archive.putTranslation(entry, e.getValue());
            // Removed only with the value just written; a newer edit stays queued for the next pass.
            pendingValues.remove(entry, e.getValue());
        }
        if (archive != null) {
            try {
                archive.save();
                Set<String> changedBundles = archive.getChangedBundles();
                for (String bundle : changedBundles) {
                    // A save can create new language files, so the cached language sets of the
                    // changed bundles are dropped.
                    LabelSearchIndex.clearAvailableLanguages(pluginId, bundle);
                }
                TranslationSessionRegistry.getInstance().refreshPlugin(pluginId);
            } catch (IOException e) {
                TranslationsServerPlugin.LOGGER.error(e);
                TranslationSessionRegistry.getInstance().broadcastError(StringFunctions.getUserFriendlyErrorMessage(e));
            }
            // Returns true even after an IOException, so the remaining plugins are still
            // processed.
            return true;
        }
        return false;
    }
}
