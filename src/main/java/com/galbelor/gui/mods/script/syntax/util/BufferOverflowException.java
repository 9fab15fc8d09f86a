package com.galbelor.gui.mods.script.syntax.util;

import java.io.IOException;

/**
 * An IOException, so callers that already catch IOException also catch this.
 */
public class BufferOverflowException extends IOException {
    /**
     * Fixed serial version for this exception.
     */
    private static final long serialVersionUID = 1L;

    /** Construct an exception with no detail message. */
    public BufferOverflowException() { super(); }
    /**
     * Create an exception with a detail message.
     *
     * @param  errmsg  the detail message. 
     */
    public BufferOverflowException(final String errmsg) {
      super(errmsg);
    }
}
