package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DownloadImages 
{
	/**
	 * This method downloads the images of the page.
	 * @param homeUrl		root url (parent url string from which images will be downloaded).
	 * @param rootDir		download directory.
	 * @return	boolean		true or false
	 */
	public static synchronized boolean downloadImages(String homeUrl, String rootDir)
	{
		try 
		{
			URL url = new URL(homeUrl);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			while((line = in.readLine()) != null)
			{
				ArrayList<String> imageUrls = parseImageUrls(line);
				for(int i=0; i<imageUrls.size(); i++)
				{
					String imageUrl = imageUrls.get(i).toString();
					downloadUrl(homeUrl, imageUrl, rootDir);
				}
			}
			in.close();
			return true;
		} 
		catch (Exception err) { Log.debug(err); }
		return false;
	}
	
	/**
	 * This method returns the array list of image urls contained in a line of text.
	 * @param	line	will contain some text part of parent url from which image urls are scrapped.
	 * @return	array	list of image urls.
	 */
	private static ArrayList<String> parseImageUrls(String line)
	{
		ArrayList<String> imageUrls = new ArrayList<String>();
		try 
		{
			int firstIndex = 0, currentIndex = 0;
			while(firstIndex > -1)
			{
				// Each pass takes the earliest image extension in the remaining text; the loop
				// ends once none of .gif, .jpg, .bmp, .png or .tif is left.
				firstIndex = line.indexOf(".gif");
				currentIndex = line.indexOf(".jpg");
				if(currentIndex > -1 && (firstIndex == -1 || currentIndex < firstIndex))
					firstIndex = currentIndex;
				currentIndex = line.indexOf(".bmp");
				if(currentIndex > -1 && (firstIndex == -1 || currentIndex < firstIndex))
					firstIndex = currentIndex;
				currentIndex = line.indexOf(".png");
				if(currentIndex > -1 && (firstIndex == -1 || currentIndex < firstIndex))
					firstIndex = currentIndex;
				currentIndex = line.indexOf(".tif");
				if(currentIndex > -1 && (firstIndex == -1 || currentIndex < firstIndex))
					firstIndex = currentIndex;
				
				if(firstIndex > -1)
				{
					String url = line.substring(0, firstIndex+4);
					line = line.substring(firstIndex+4);
			
					// parse the actual image url part.
					int startOfUrl = url.lastIndexOf("=") + 1;
					url = url.substring(startOfUrl).trim();
					if((url.length() > 0 && url.charAt(0) == '"') || url.startsWith("'"))
						url = url.substring(1);
			
					// ignore url if it is an absolute url (or from another domain)
					if(url.indexOf("http") == -1)
						imageUrls.add(url);
				}
			}
		} 
		catch (Exception err) { Log.debug(err); }
		return imageUrls;
	}
	
	/**
	 * This method download one image from the parent url.
	 * @param	homeUrl			url of the page containing the image.
	 * @param	imageUrl		image url string
	 * @param	dir				root download directory
	 */
	private static void downloadUrl(String homeUrl, String imageUrl, String dir)
	{
		String fullUrl = "";
		String filePath = "";
		try 
		{
			if(homeUrl.indexOf("/./") > -1)
				return;
			// The delimiter string means either character is a separator, so this splits on '/'
			// and empty segments are dropped. All tokens but the last are folders, and ".." goes
			// up one level.
			StringTokenizer st = new StringTokenizer(imageUrl, "//");
			String downloadDir = dir;
			int tokens = st.countTokens();
			for(int i = 0; i < tokens-1; i++)
			{
				String folder = st.nextToken().trim();
				if(folder.equals(".."))
				{
					File f = new File(downloadDir);
					downloadDir = f.getParentFile().getPath();
				}
				else
					downloadDir = downloadDir + File.separator + folder;
			}
			String filename = st.nextToken();
			filePath = downloadDir + File.separator + filename;
			// The resolved path must fall below the download root; ".." segments could otherwise
			// point outside it.
			if(!isInsideDir(filePath, dir))
			{
				Log.log(Log.debug, "image path outside download directory: " + filePath);
				return;
			}
			File f = new File(downloadDir);
			f.mkdirs();
			int pos = homeUrl.lastIndexOf("/");
			if(pos == -1)
				pos = 0;
			String homepath = "http://" + new URL(homeUrl).getHost() + "/";
			String path = homeUrl.substring(0,pos+1);
			// The base is the page URL up to its last '/', but never shorter than the host root.
			// Note that the scheme is always rebuilt as http.
			if(path.length() < homepath.length())
				path = homepath;
			fullUrl = path + imageUrl;
			// resolve relative "../" parts of the url
			while(fullUrl.lastIndexOf("../") > -1)
			{
				int pos1 = fullUrl.indexOf("../");
				String endpart = fullUrl.substring(pos1+3);
				fullUrl = UtilityMethods.replaceString(fullUrl, "../", "");
				String startpart = fullUrl.substring(0, pos1-1);
				int pos2 = startpart.lastIndexOf("/");
				startpart = startpart.substring(0,pos2+1);
				fullUrl = startpart + endpart;
			}
			fullUrl = UtilityMethods.replaceString(fullUrl, "//", "/").replaceFirst(":/", "://");
			URL url = new URL(fullUrl); 
			URLConnection connection = url.openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(filePath);
			byte[] buffer = new byte[1000000];
			int totalbytes = 0;
			int bytes_read;
			while((bytes_read = in.read(buffer)) != -1)
			{        
				totalbytes += bytes_read;
				out.write(buffer, 0, bytes_read);
			}
			out.close();
			in.close();
		} 
		catch (Exception err) 
		{  
			String msg = "base Url = " + homeUrl + ". image Url = " + imageUrl + ". base dir = " + dir + ". download Url = " + fullUrl + ". download path = " + filePath;
			Log.log(Log.debug, msg);
			Log.debug(err); 
		}
	}
	
	/**
	 * Checks that a file path lies below the given root download directory.
	 * @param	path	file path to check
	 * @param	dir		root download directory
	 * @return	true if the path is located inside dir
	 */
	private static boolean isInsideDir(String path, String dir) throws IOException
	{
		// Both paths are made canonical so that ".." and symbolic links are resolved before the
		// parent chain is compared.
		File base = new File(dir + File.separator).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		// Only the target's ancestors are checked, so the root directory itself never counts as
		// inside.
		for(File p = target.getParentFile(); p != null; p = p.getParentFile())
		{
			if(p.equals(base))
				return true;
		}
		return false;
	}
}
