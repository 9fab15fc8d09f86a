package com.galbelor.gui.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Stops accepting data that is not a float. 
 *  JTextField text.setDocument() = new FloatDocument();    //text= the JTextField (or DateChooser)
 */
public class FloatDocument extends PlainDocument
{
  private static final long serialVersionUID = 1L;

  public void insertString(int offset, String s, AttributeSet attributeSet)  
  	throws BadLocationException 
  {     
    try 
    {        
      // Each inserted chunk is parsed on its own, not the whole text, so single typed digits pass.
      // Chunks such as "1e5" or "NaN" also parse and are accepted.
      Float.parseFloat(s);        
      super.insertString(offset, s, attributeSet);     
    } 
    catch (Exception ex) 
    {  
      // A lone "-" or "." cannot parse on its own, so it is let through to allow starting a
      // negative or decimal number; other rejected input only beeps.
      if (s.equals("-") || s.equals("."))    // allow negatives or decimals
      {
      	super.insertString(offset, s, attributeSet);
        return;
      }
      Toolkit.getDefaultToolkit().beep();       
    } 
  } 
}
