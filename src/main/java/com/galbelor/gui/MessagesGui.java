/*
 * Serves display text from the messagesGui resource bundle, loaded once when the class is loaded.
 * A missing key or value comes back wrapped in exclamation marks instead of failing.
 */
package com.galbelor.gui;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesGui {
  private static final String BUNDLE_NAME = "com.galbelor.gui.messagesGui"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); //$NON-NLS-1$

  @SuppressWarnings("unused")
  private MessagesGui(){}

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }  

  /**
   * Does a reverse lookup by scanning every key for an exactly equal value. The first match in
   * enumeration order wins, so duplicate values give an unspecified key.
   */
  public static String getKey(String value){ 
    try{
      Enumeration<?> e =  RESOURCE_BUNDLE.getKeys();
      while (e.hasMoreElements()){
        String key = e.nextElement().toString();
        if (RESOURCE_BUNDLE.getString(key).equals(value)){

          return key;
        }
      }  
      return '!' + value + '!';

    }catch(RuntimeException e){return '!' + value + '!';}
  }   
}
