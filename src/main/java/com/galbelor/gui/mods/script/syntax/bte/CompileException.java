/*
 * Checked exception with an optional message that callers must declare or catch.
 */
package com.galbelor.gui.mods.script.syntax.bte;

public class CompileException extends Exception  {
    private static final long serialVersionUID = 1L;

    public CompileException() {
        super();
    }

    public CompileException(String error) {
        super(error);
    }
}
