/*
 * Window listener that ends the whole JVM with status 0 as soon as its window starts closing.
 */
package com.galbelor.gui.mods.xml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter
{
	final XMLPanelLauncher launcher;
	ExitOnCloseListener(XMLPanelLauncher o)
	{
		launcher=o;
	}
	@Override
	public void windowClosing(WindowEvent e)
	{
		System.exit(0);
	}
}
