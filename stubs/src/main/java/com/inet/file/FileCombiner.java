/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.file;

import com.google.gson.Gson;
import com.inet.classloader.I18nMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Joins files into one. */
public class FileCombiner {

    /** Files of one type joined in the order they are added; a script can carry a bundle's texts. */
    public static class CombinedFile {

        private final String mimeType;

        private final List<URL> files = new ArrayList<>();

        private final List<I18nMessages> messages = new ArrayList<>();

        public CombinedFile( String mimeType, URL... files ) {
            this.mimeType = mimeType;
            this.files.addAll( Arrays.asList( files ) );
        }

        public void add( URL file ) {
            files.add( file );
        }

        /**
         * Puts the bundle's texts, in the requested locale, into the script: host.addMessages({...}).
         * @param msg the bundle
         */
        public void addMessages( I18nMessages msg ) {
            messages.add( msg );
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * @param locale the locale of the messages
         * @return the joined content
         * @throws IOException if a file can't be read
         */
        public byte[] getContent( Locale locale ) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( URL file : files ) {
                try( InputStream in = file.openStream() ) {
                    in.transferTo( out );
                }
                out.write( '\n' );
            }
            for( I18nMessages msg : messages ) {
                out.write( ("host.addMessages(" + new Gson().toJson( msg.getAll( locale ) ) + ");\n").getBytes( StandardCharsets.UTF_8 ) );
            }
            return out.toByteArray();
        }
    }
}
