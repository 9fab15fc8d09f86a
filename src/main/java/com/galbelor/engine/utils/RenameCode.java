package com.galbelor.engine.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is class is used for code to support the renaming of files.
 * Renaming is done by using regular expressions.
 */


public class RenameCode {


	/**
	 *The purpose of this routine is to take the filename and rename it
	 *with the new filename specified in renameFileFilter.
	 * @param filename
	 * @param fileFilter
	 * @param renameFileFilter
	 * @return String
	 */
	public String getRenameFilename(String filename, String fileFilter, String renameFileFilter){
		try{
			// Both prefixes are seven characters long, so only the pattern after them is kept.
			if(fileFilter.startsWith("REGEXF=") || fileFilter.startsWith("REGEXM=")) fileFilter = fileFilter.substring(7);
			String replaceToken = "<REPLACE>";
			String groupToken = "<GROUP>";
			int index = renameFileFilter.indexOf(replaceToken);
			int indexGroup = renameFileFilter.indexOf(groupToken);
			if(index > -1){
				String find = renameFileFilter.substring(0, index);
				// When nothing precedes the token, the file filter is used as the pattern.
				if(find.length() == 0) find = fileFilter; 
				String replace = renameFileFilter.substring(index + replaceToken.length());
				Pattern pattern = Pattern.compile(find);
				Matcher matcher = pattern.matcher(filename) ;
				filename = matcher.replaceAll(replace);
			}
			else if(indexGroup > -1){
				String find = renameFileFilter.substring(0, indexGroup);
				if(find.length() == 0) find = fileFilter; 
				String replace = renameFileFilter.substring(indexGroup + groupToken.length());
				Pattern pattern = Pattern.compile(find);
				Matcher matcher = pattern.matcher(filename) ;
				int groups = 0;
				// Each match is numbered from 1 and its text replaces "groupN" in the template.
				// For example, "\d+<GROUP>img_group1_group2" on "a12b34" gives "img_12_34".
				while(matcher.find()){
					groups++;
					String group = matcher.group();
					String search = "group" + Integer.toString(groups);
					replace = replace.replaceAll(search, Matcher.quoteReplacement(group));
				}
				filename = replace;
			}
			else {
				Pattern pattern = Pattern.compile(fileFilter);
				Matcher matcher = pattern.matcher(filename) ;
				filename = matcher.replaceAll(renameFileFilter);
			}
		}catch(Exception e){
			Log.debug(e);
		}
		return filename;
	}
	
}
