/*
 * Calls stop on the secTimer field of the given ScheduleWindow when that window receives its
 * closing event.
 */
package com.galbelor.gui.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ScheduleWindowClosure2 extends WindowAdapter {
	final ScheduleWindow window;
	
    ScheduleWindowClosure2(ScheduleWindow window) {
        this.window = window;
    }
    
    public void windowClosing(WindowEvent e) {
    	window.secTimer.stop();
    }
}
