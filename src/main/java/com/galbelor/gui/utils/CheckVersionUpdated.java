package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;

import javax.swing.JOptionPane;

/**
	Verifies that the build version passed as the first argument matches the Engine version.
	If the versions don't match shows an error message dialog.
**/

public class CheckVersionUpdated {

	/**
	 * Expects the build version as args[0]; no arguments throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args){
		String buildVersion = args[0];
		String engineVersion = Engine.getVersion();
		if(!engineVersion.equals(buildVersion)) {
			JOptionPane.showMessageDialog(null,"Version not updated in com.galbelor.engine.Engine","ERROR",JOptionPane.ERROR_MESSAGE);
		}
	}
}
