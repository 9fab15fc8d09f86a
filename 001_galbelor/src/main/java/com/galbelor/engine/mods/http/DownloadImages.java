package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * @description DownloadImages parses the html file retrieved by the web task
 * to determine if it contains any images and downloads them.
 */
//=============================================================================
// CLASS: DownloadImages
//=============================================================================
public class DownloadImages {

    //-------------------------------------------------------------------------
    // METHOD: downloadImages
    //-------------------------------------------------------------------------
    /**
     * @description downloadImages Method to download image files contained in Web tasks
     * @param homeUrl The url contaning the html file retrieved by the web task
     * @param rootDir The root directory of the web download task
     */
    public static synchronized boolean downloadImages(String homeUrl, String rootDir) {
        // The class lock allows only one download run at a time in this JVM. True means the page
        // was fully read; failures on single images are logged in downloadUrl and do not change
        // the result.
        try {
	    URL url = new URL(homeUrl);
 	    BufferedReader in = new BufferedReader(new InputStreamReader(
						       url.openStream()));
	    String line;
            while ((line = in.readLine()) != null) {
		// Each line is scanned on its own, so a reference split across two lines is not found.
		ArrayList imageUrls = parseImageUrls(line);
		for (int i=0; i<imageUrls.size(); i++) {
		    String imageUrl = (imageUrls.get(i)).toString();
		    downloadUrl(homeUrl, imageUrl, rootDir);
		}
	    }
	    in.close();
	    return true;
	}
        catch (Exception err) {
	    Log.debug(err);
	}
	return false;
    }

    //-------------------------------------------------------------------------
    // METHOD: parseImageUrls
    //-------------------------------------------------------------------------
    /**
     * @description parseImageUrls collects the relative image urls found in a line
     * @param line A line of the html file
     */
    private static ArrayList parseImageUrls(String line) {
	ArrayList imageUrls = new ArrayList();
	try {
	    int firstIndex = 0;
            int currentIndex = 0;	    
	    // Each pass takes the leftmost match of any of the five extensions and cuts the line after
	    // it, so matches come out in order, left to right. The loop ends once no extension is
	    // left.
	    while (firstIndex > -1) {
		// find the first gif, jpg, bmp, png or tif extension in the line.
		firstIndex = line.indexOf(".gif");
		currentIndex = line.indexOf(".jpg");
		if ((firstIndex == -1 || currentIndex < firstIndex) && currentIndex > -1) {
		    firstIndex = currentIndex;
		}
		currentIndex = line.indexOf(".bmp");
		if ((firstIndex == -1 || currentIndex < firstIndex) && currentIndex > -1) {
		    firstIndex = currentIndex;
		}
		currentIndex = line.indexOf(".png");
		if ((firstIndex == -1 || currentIndex < firstIndex) && currentIndex > -1) {
		    firstIndex = currentIndex;
		}
		currentIndex = line.indexOf(".tif");
		if ((firstIndex == -1 || currentIndex < firstIndex) && currentIndex > -1) {
		    firstIndex = currentIndex;
		}
		if (firstIndex > -1) {
		    String url = line.substring(0, firstIndex + 4);
		    line = line.substring(firstIndex + 4);
		    // For the line <img src="pics/a.gif"> the cut part is <img src="pics/a.gif, the text
		    // after the last '=' is "pics/a.gif, and dropping the quote gives pics/a.gif.
		    int startOfUrl = url.lastIndexOf("=") + 1;
		    url = url.substring(startOfUrl).trim();
		    if (url.startsWith("\"") || url.startsWith("'")) {
			url = url.substring(1);
		    }
		    //we are only interested in images on this page, 
		    //therefore if http is found it is spidered by the task.
		    if (url.indexOf("http") == -1) {			
			imageUrls.add(url);
		    }
		}
	    }		
	    return imageUrls;
	}
        catch (Exception err) {
	    Log.debug(err);
	}
	return imageUrls;
    }

    //-------------------------------------------------------------------------
    // METHOD: downloadUrl
    //-------------------------------------------------------------------------
    /**
     * @description downloadUrl downloads a single image file into the matching
     * sub-directory
     * @param homeUrl The url of the page containing the image
     * @param imageUrl The relative url of the image file
     * @param dir The directory containing all the sub-directories
     */
    private static void downloadUrl(String homeUrl, String imageUrl, String dir) {
	String fullUrl = "";
	String filePath = "";
	try {
	    //skip pages whose url contains /./
	    if (homeUrl.indexOf("/./") > -1) {
		return;
	    }
	    // The delimiter string is read as a set of characters, so every '/' splits and empty
	    // segments are dropped.
	    StringTokenizer st = new StringTokenizer(imageUrl, "//");
	    String downloadDir = dir;
	    int depth = 0;
	    //last token is filename
	    int tokens = st.countTokens();
	    // For img/../pics/a.gif under /root this goes /root/img, then /root, then /root/pics.
	    // Depth keeps ".." from climbing above dir, and ".." at depth 0 is ignored.
	    for (int i=0; i<tokens-1; i++) {
		String folder = st.nextToken().trim();
		if (folder.equals("..")) {
		    if (depth > 0) {
			File f = new File(downloadDir);
			downloadDir = f.getParentFile().getPath();
			depth--;
		    }
		} else {
		    downloadDir = downloadDir + File.separator + folder;
		    depth++;
		}
	    }
	    File f = new File(downloadDir);
	    f.mkdirs();
	    // With no tokens, as for an empty image url, this throws. The error is logged and nothing
	    // is saved.
	    String filename = st.nextToken();
	    filePath = downloadDir + File.separator + filename;
	    int pos = homeUrl.lastIndexOf("/");
	    if (pos == -1) {
		pos = 0;
	    }
	    String s = "http://";
	    String homepath = s + new URL(homeUrl).getHost() + "/";	    
	    String path = homeUrl.substring(0, pos+1);
	    if (path.length() < homepath.length()) {
		path = homepath;
	    }
	    fullUrl = path + imageUrl;
	    //sometimes the url has ../ in it, we must deal with this here
	    while (fullUrl.lastIndexOf("../") > -1) {
		int pos1 = fullUrl.indexOf("../");
		String endpart = fullUrl.substring(pos1+3);
		fullUrl = UtilityMethods.replaceString(fullUrl, "../", "");
		String startpart = fullUrl.substring(0, pos1-1);
		int pos2 = startpart.lastIndexOf("/");
		startpart = startpart.substring(0, pos2+1);
		fullUrl = startpart + endpart;
	    }
	    // Only the part after "://" has "//" collapsed, so the scheme separator is kept.
	    int schemeEnd = fullUrl.indexOf("://") + 3;
	    fullUrl = fullUrl.substring(0, schemeEnd) +
		UtilityMethods.replaceString(fullUrl.substring(schemeEnd), "//", "/");
	    URL url = new URL(fullUrl);
	    URLConnection connection = url.openConnection();
	    InputStream in = connection.getInputStream();
	    OutputStream out = new FileOutputStream(filePath);
	    
	    byte[] buffer = new byte[1000000];
	    int totalbytes = 0;
	    int bytes_read;
	    while ((bytes_read = in.read(buffer)) != -1) {
        	totalbytes = totalbytes + bytes_read;
                out.write(buffer, 0, bytes_read);
	    }
	    
	    out.close();
	    in.close();
	}	    
        catch (Exception err) {
	    String msg = "base Url = " + homeUrl + 
		    ". image Url = " + imageUrl +
		    ". base dir = " + dir +
			    ". download Url = " + fullUrl + 
			    ". download path = " + filePath;
	    Log.log(Log.debug, msg);
	    Log.debug(err);
	}
    }
}
