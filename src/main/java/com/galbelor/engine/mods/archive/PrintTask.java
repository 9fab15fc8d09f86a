/*
 * Runs a print job on its own thread by building a PrintFrame, then copies the frame's static exit
 * code.
 */
package com.galbelor.engine.mods.archive;

/**
 * 
 * 		PRINT

 */

public class PrintTask extends Thread {

	String[] par;
	public int exitCode = 0;

	public void run() {
		printTask(par);
	}

	public PrintTask(String[] par){
		this.par = par;
	}
	
	int printTask(String[] par){
		
		new PrintFrame(par);
		
		exitCode = PrintFrame.exitCode;

		return exitCode;
	}

} // end of class
