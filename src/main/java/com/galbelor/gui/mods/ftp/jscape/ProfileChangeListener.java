package com.galbelor.gui.mods.ftp.jscape;

/**
 * Told by a profile manager window when it has saved or deleted a profile, so that the window
 * that opened it can reload its list of profile names.
 */
public interface ProfileChangeListener {

	void refreshProfilesList();
}
