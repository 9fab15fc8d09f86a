/*
 * Restricts a text document to inserts that parse as a Java int, or a lone minus sign, and beeps
 * on anything else.
 */
package com.galbelor.gui.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that only accepts integer text or a minus sign; other input beeps.
 */
public class IntegerDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    /**
     * Only the inserted chunk is checked, not the resulting text, so typing 5 then - gives "5-". A
     * value past the int range, such as 99999999999, beeps.
     */
    @Override
    public void insertString(final int offset, final String s,
            final AttributeSet attributeSet) throws BadLocationException {
        try {
            Integer.parseInt(s);
            super.insertString(offset, s, attributeSet);
        } catch (final Exception ex) {
            if (s.equals("-")) {
                super.insertString(offset, s, attributeSet);
                return;
            }
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
