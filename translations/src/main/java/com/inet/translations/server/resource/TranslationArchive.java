/*
 * Holds one plugin's translations ZIP in memory as a map from entry path to its content, and
 * writes it back. load reads each ZIP entry as raw bytes; putTranslation turns an entry into
 * Properties only when that entry is first edited; save writes bytes unchanged and Properties
 * through store. Output goes to a temporary file that is then moved over the archive. The expected
 * order is construct, load, any number of putTranslation calls, then save.
 */
package com.inet.translations.server.resource;

import com.inet.classloader.LoaderUtils;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.TranslationFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

/**
 * Store all translations of a single plugin. The data handling is based on a compressed ZIP file.
 */
class TranslationArchive
{

    /**
     * A value is a byte[] for an entry untouched since load, and a Properties object for an entry
     * created or edited since. Both save and putTranslation switch on this type.
     */
    private final HashMap<String, Object> entries;

    /**
     * Bundle names are added only when a bundle file is created or emptied and removed, not on
     * edits to an existing file.
     */
    private final HashSet<String> changedBundles;

    private final File file;

    private final String pluginId;

    TranslationArchive( @Nonnull String pluginId )
    {
        this.entries = new HashMap<>();
        this.changedBundles = new HashSet<>();
        this.pluginId = pluginId;
        this.file = TranslationFiles.getTranslationsFile( pluginId );
    }

    /**
     * Load all entries from the file.
     */
    void load()
    {
        // Without a file, entries stays empty and a later save builds the archive from new edits
        // only.
        if( !file.isFile() )
        {
            return;
        }

        try( ZipInputStream stream = new ZipInputStream( new FastBufferedInputStream( new FileInputStream( file ) ) ) )
        {
            ZipEntry entry;
            while( (entry = stream.getNextEntry()) != null )
            {
                String name = entry.getName();
                byte[] value = IOFunctions.readBytes( stream );
                entries.put( name, value );
            }
        }
        catch( IOException ex )
        {
            // A read error is logged, not thrown, so entries read before it stay loaded and the
            // rest are absent.
            TranslationsServerPlugin.LOGGER.error( ex );
        }
    }

    /**
     * Save all entries to the file. This will first write into new file and replace the old by this new ZIP file.
     * @throws IOException Trouble with the file access
     */
    void save() throws IOException
    {
        LoaderUtils.clearTranslationCache( pluginId );
        // When nothing is left, the archive is deleted and no temporary file is written.
        if( entries.size() == 0 )
        {
            // no entries left, remove the archive
            file.delete();
            return;
        }
        // The temporary file sits beside the archive, so the move below stays on the same file
        // system.
        File tempFile = new File( file + ".temp.zip" );
        tempFile.delete();
        try( ZipOutputStream stream = new ZipOutputStream( new FastBufferedOutputStream( new FileOutputStream( tempFile ) ) ) )
        {
            for( Map.Entry<String, Object> e : entries.entrySet() )
            {
                Object value = e.getValue();
                ZipEntry entry = new ZipEntry( e.getKey() );
                stream.putNextEntry( entry );
                if( value.getClass() == byte[].class )
                {
                    stream.write( (byte[])value );
                }
                else
                {
                    ((Properties)value).store( stream, null );
                }
                stream.closeEntry();
            }
        }

        // retry the replacement a few times
        for( int i = 0; i < 5; i++ )
        {
            try
            {
                // The plugin's translation cache is cleared again right before each move attempt.
                LoaderUtils.clearTranslationCache( pluginId );
                // If the atomic move is refused or fails, the IOException is caught and the move
                // is retried, up to five attempts in all.
                Files.move( tempFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING );
                return;
            }
            catch( IOException ex )
            {
                // After the fifth failure the exception propagates, and the temporary file is left
                // in place.
                if( i == 4 )
                {
                    throw ex;
                }
            }
        }
    }

    /**
     * Add an change to a bundle
     * @param key the reference to the bundle
     * @param modifiedValue the new value
     */
    void putTranslation( TranslationEntryRef key, String modifiedValue )
    {
        // Example: a key for bundle "com.x.Labels" in "de" addresses the entry
        // "com/x/Labels_de.properties".
        String filePath = key.getFilePath();
        Object value = entries.get( filePath );
        Properties properties;
        if( value == null )
        {
            properties = new Properties();
            entries.put( filePath, properties );
            changedBundles.add( key.bundleName );
        }
        else
        {
            // Bytes are parsed into Properties only now, and the result replaces the bytes so
            // later edits reuse it. If parsing fails, the error is logged and whatever was loaded
            // is kept.
            if( value.getClass() == byte[].class )
            {
                properties = new Properties();
                try
                {
                    properties.load( new FastByteArrayInputStream( (byte[])value ) );
                }
                catch( IOException ex )
                {
                    TranslationsServerPlugin.LOGGER.error( ex );
                }
                entries.put( filePath, properties );
            }
            else
            {
                properties = (Properties)value;
            }
        }
        // A value that StringFunctions.isEmpty accepts deletes the key instead of storing it.
        if( StringFunctions.isEmpty( modifiedValue ) )
        {
            properties.remove( key.key );
        }
        else
        {
            properties.setProperty( key.key, modifiedValue );
        }

        // remove empty entries
        if( properties.size() == 0 )
        {
            // Example: clearing the only key of a bundle leaves size 0, so its path leaves entries
            // and save omits it, or deletes the whole archive if nothing else remains.
            entries.remove( filePath );
            changedBundles.add( key.bundleName );
        }
    }

    /**
     * @return all bundles with changes
     */
    @Nonnull
    Set<String> getChangedBundles()
    {
        // This is the live set, not a copy, so callers see later additions.
        return changedBundles;
    }

}
