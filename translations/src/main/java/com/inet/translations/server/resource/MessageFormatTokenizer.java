package com.inet.translations.server.resource;

import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Set;

/**
 * Tokenizer that ignores the replacement tokens in message format:<br>
 * <code>Hello {1}!</code> would give the tokens hello and ! instead of "Hello, {1} as token.
 */
class MessageFormatTokenizer extends TextSearchTokenizer
{
    @Override
    public Set<String> tokens( final Object data, final int type )
    {
        // Only type 3 strings are rewritten. Null data and every other type go to the superclass
        // unchanged.
        if( type == 3 && data != null )
        {
            String str = (String)data;
            int len = str.length();
            // This stays null until the first quote or placeholder. A string with neither is
            // tokenized as given, without copying.
            StringBuilder sb = null;

            // Known limitations:
            // - end tokens '}' are not escaped
            int bracketCount = 0;
            boolean quoteOpen = false;
            for( int i = 0; i < len; i++ )
            {
                char ch = str.charAt( i );
                switch( ch )
                {
                    case '\'':
                        if( sb == null )
                        {
                            // Copy the text before the first special character, because it was not
                            // appended while sb was null.
                            sb = new StringBuilder( len ).append( str, 0, i );
                        }
                        // A quote toggles quoting. The opening quote is dropped and the closing
                        // one is kept, so "''" becomes a single "'" and a quoted "{" stays literal
                        // text.
                        quoteOpen = !quoteOpen;
                        if( quoteOpen )
                        {
                            // the opening quote is not taken into the text
                            continue;
                        }
                        break;
                    case '{':
                        if( !quoteOpen )
                        {
                            if( sb == null )
                            {
                                sb = new StringBuilder( len ).append( str, 0, i );
                            }
                            bracketCount++;
                            // create a space to ensure that the tokenizer will separate text before and after the placeholder
                            sb.append( ' ' );
                        }
                        break;
                    case '}':
                        if( !quoteOpen )
                        {
                            // the closing bracket is not taken into the text
                            bracketCount--;
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                // Text inside braces is dropped. For example, "Hello {1}!" becomes "Hello  !".
                // Using "<= 0" keeps copying after an unmatched '}' drives the count below zero.
                if( sb != null && bracketCount <= 0 )
                {
                    sb.append( ch );
                }
            }

            if( sb != null )
            {
                return super.tokens( sb.toString(), type );
            }
        }

        return super.tokens( data, type );
    }
}
