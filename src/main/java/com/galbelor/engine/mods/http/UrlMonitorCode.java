package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * @description UrlMonitorCode is used by the Url Monitor scheduler task.
 * This will check to see if a url has been updated.
 * 
 *
 */
class UrlMonitorCode implements Observer {

    Vector urls, urlsLinks;
    int maxDepth;
    Spider spider;
                
    //=========================================================================
    // METHOD: UrlMonitorCode
    //=========================================================================
    /**
     * Constructor
     */
    UrlMonitorCode(String urlsString, int depth) {
        
	try {
            //Use the crawler to get a list of all links for each url to be watched.
	    maxDepth = depth;
            
	    //get the urls the user wants to check
	    urls = new Vector();
	    urlsLinks = new Vector();
	    // Tokens are split on commas and not trimmed, so a space after a comma stays part of the
	    // url.
	    StringTokenizer st = new StringTokenizer(urlsString, ",");
	    while (st.hasMoreTokens()) {
	        String url = st.nextToken();
    	        urls.addElement(url);
            }
            
            for (int i=0; i<urls.size(); i++) {
                try {
	            URL url = new URL(Spider.adjustIfDir((String)urls.get(i)));
         	    // The spider field holds only the latest spider. update reads its depth.
         	    spider = new Spider(url, depth);
	            spider.addObserver(this);
                    // Joining before the next url makes the crawls run one after another.
                    spider.thread.join();
        	}
		catch (MalformedURLException e) {
		    Log.debug(e);
		}
		catch (InterruptedException e) {
		    // An interrupted wait is logged, and the loop moves on to the next url.
		    Log.debug(e);
		}
            }
	}
	catch(Exception e) {
	    Log.debug(e);
	}
    }

    //=========================================================================
    // METHOD: update
    //=========================================================================
    /**
     * Method to inform the observer that the observable object has been updated
     */
    public void update(Observable o, Object arg) {
	try {
	    SpiderArgs warg = (SpiderArgs)arg;
            // A link is recorded only while the current spider is shallower than maxDepth.
            if (spider.currentDepth < maxDepth)
		urlsLinks.addElement(warg.dst);
	}
	catch (Exception e) {
	    Log.debug(e);
	}
    }
}
