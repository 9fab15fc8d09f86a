/*
 * Bundles a source URL, a destination URL and an integer depth into one package-private object.
 */
package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;

import java.net.URL;

class SpiderArgs{

	URL src,dst;
	int depth;

	/**
	 * Stores each argument as given, with no checks, so null URLs are accepted.
	 */
	SpiderArgs(URL src,URL dst, int depth){
		
		try{
		this.src = src;
		this.dst = dst;
		this.depth = depth;
		
		}
		catch (Exception e){
			Log.debug(e);
		}
	}

}
