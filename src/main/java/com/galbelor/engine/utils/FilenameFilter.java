/*
 * Decides whether a file name passes a text filter. accept chooses the filter kind by prefix:
 * REGEXF= sends the rest to processRegex for a regex search, REGEXM= for a whole-name match. Any
 * other filter is a ^-separated list of wildcard terms, each checked by acceptSet. Terms are tried
 * left to right and the first that matches decides: a plain term accepts and a term prefixed with
 * ! rejects. A name that no term matches is rejected.
 */
package com.galbelor.engine.utils;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilenameFilter {
	private static String regexFind = "REGEXF=";
	private static String regexMatch = "REGEXM=";
	private static String find = "FIND";
	private static String match = "MATCH";
	
	public static boolean accept(String filename, String filter) {
		
		try {
            if (filter.startsWith(regexFind)) {
            	return processRegex(filename, filter.substring(regexFind.length()), find);
			} else if(filter.startsWith(regexMatch)) {
            	return processRegex(filename, filter.substring(regexMatch.length()), match);
			} else {
	        	StringTokenizer st = new StringTokenizer(filter,"^");
	        	// An empty filter, or one made only of ^ separators, yields no tokens and so
	        	// accepts every name.
	        	if (st.countTokens()==0) return true;
	        	while (st.hasMoreTokens()){
	                String token=st.nextToken();
	                if (token.startsWith("!")) {
	                	token=token.substring(1);
		                if (acceptSet(filename,token)) {
		                	return false;
		                }   
	                } else {
		                if (acceptSet(filename,token)) {
		                	return true;
		                }   
	                }
	               
	        	}
				
			}
		} catch (Exception e) {
			Log.debug(e);
		}

    	// Reached when no term matched or when an exception was logged.
    	return false;
	}


	private static boolean processRegex(String filename, String filter, String mode) {
		try {
		    Pattern pattern = Pattern.compile(filter);
		    Matcher matcher = pattern.matcher(filename);
		    
		    if (mode.equals(find)) { return matcher.find(); }
		    if (mode.equals(match)) { return matcher.matches(); }
		    
		    Log.log(Log.out,"Invalid Regex format, use:  REGEXF=.... , or REGEXM=.....");
		    
		} catch (PatternSyntaxException e) {
			// A malformed regex is reported and the name is rejected instead of the exception
			// propagating.
			Log.log(Log.out,"Error in the regular expression: " + e.getPattern());
			Log.log(Log.out,"Error description : " + e.getDescription());
		}
		
		return false;
	}

    private static boolean acceptSet(String filename, String filter) {
    	try {
    		String caseInsensitiveToken = "(?i)";
    		// A (?i) prefix works by lowercasing both strings, so it must come before any #
    		// marker; for example (?i)#Readme.TXT equals readme.txt.
    		if (filter.startsWith(caseInsensitiveToken)) {
    			filename = filename.toLowerCase();
    			filter = filter.substring(caseInsensitiveToken.length());
    			filter = filter.toLowerCase();    			
    		}
			StringTokenizer st = new StringTokenizer(filter,"*");
			int numTokens = st.countTokens();
			String [] token = new String[numTokens];

			// test for exact match
			if (filter.startsWith("#")) {
				filter=filter.substring(1);
				if (filename.equals(filter)) {
					return true;
				} else {
					return false;
				}
			}
			
			// Early rejection: the name must be at least as long as the pattern's literal
			// characters.
			if (filename.length()<filter.replace("*","").length()) { return false; }
			for (int i =0; i<numTokens;i++){
				token[i]=st.nextToken();
				if (filename.indexOf(token[i])==-1) { return false; }
				// A piece's first occurrence may not come earlier in the name than in the pattern;
				// a*.txt on data.txt passes here (a at 1 versus 0, .txt at 4 versus 2) but then
				// fails the start anchor below.
				if (filename.indexOf(token[i]) < filter.indexOf(token[i])) { return false;	}
			}
			// A pattern with a star is anchored at each end that has no star; one without a star
			// (e.g. the ".pgp" the decrypt windows preset) matches anywhere in the name.
			boolean star = filter.indexOf("*") > -1;
			if (star && numTokens>0 && !filter.startsWith("*") && !filename.startsWith(token[0])) { return false; }
			if (star && numTokens>0 && !filter.endsWith("*") && !filename.endsWith(token[numTokens-1])) { return false; }
			
			// Pieces must appear in pattern order without overlapping; for d*.txt on data.txt,
			// .txt at 4 starts after the end of d (0+1), so the name is accepted.
			if (numTokens>1) {
				for (int i =1; i<numTokens;i++){
					if(filename.indexOf(token[i]) <
							filename.indexOf(token[i-1])+token[i-1].length()
							) { return false; }
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	return true;	
	}

}
