/*
 * Turns a window-closing event on a ScheduleWindow2 into a call to its cancel method, which
 * disposes the dialog without saving.
 */
package com.galbelor.gui.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CancelOnCloseListener extends WindowAdapter {
	final ScheduleWindow2 window;
	
    CancelOnCloseListener(ScheduleWindow2 window) {
        this.window = window;
    }
    
    public void windowClosing(WindowEvent e) {
    	window.cancel();
    }    
}
