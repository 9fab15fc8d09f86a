/*
 * Looks up localized text in the messages resource bundle, loaded once when the class initializes,
 * using the default locale at that moment. getString falls back to the key itself, and getKey
 * searches the other way, from text back to key.
 */
package com.galbelor.engine;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
    private static final String BUNDLE_NAME = "com.galbelor.engine.messages"; //$NON-NLS-1$

    /**
     * If the bundle cannot be found, the first use of this class fails with
     * ExceptionInInitializerError.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    /**
     * A missing key returns the key itself, so callers get that string back instead of an
     * exception.
     */
    public static String getString( final String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            return key;
        }
    }

    /**
     * Scans every key and returns the first, in enumeration order, whose text equals value. When
     * none matches, or a RuntimeException such as a non-string entry occurs, value comes back
     * unchanged.
     */
    public static String getKey( final String value )
    {
        String key="";
        try
        {
            Enumeration e = RESOURCE_BUNDLE.getKeys();
            while ( e.hasMoreElements() )
            {
                key = e.nextElement().toString();
                if ( RESOURCE_BUNDLE.getString( key ).equals( value ) )
                {
                    return key;
                }
            }
        }
        catch ( RuntimeException e )
        {
            return value;
        }
        return value;
    }
    
}
