/*
 * Opens Jackson streaming parsers over a local file, a URL or a string, and walks their token
 * streams to pull out names and values. Each scanning method consumes the parser from its current
 * position forward, so a later call on the same parser continues where the previous one stopped.
 * getObjectContent and getArrayContent keep a depth counter that starts when the named container
 * opens and stop at its matching close. They flatten field names and scalar values into one list
 * in document order.
 */
package com.galbelor.engine.mods.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public class JsonUtils {

	/**
	 * The path is tried as an existing regular file first and only then as a URL, so an existing
	 * readable file wins; null means both attempts failed.
	 */
	public JsonParser getJsonParser(String jsonFilepath) {
		JsonParser parser=getLocalFileParser(jsonFilepath);
		if (parser==null){
			parser=getUrlParser(jsonFilepath);
		}
		return parser;
	}
	
	public JsonParser getJsonStringParser(String jsonResponse) throws IOException {
		return new JsonFactory().createParser(jsonResponse);
	}
	
	private JsonParser getLocalFileParser(String jsonFilepath){
		try{
			File file=new File(jsonFilepath);
			if (!file.exists() || !file.isFile()){
				return null;
			}
		    return new JsonFactory().createParser(new File(jsonFilepath));
		}catch (Exception e){
			Log.debug(e);
		}
		return null;
	    
	}
	
	private JsonParser getUrlParser(String jsonFilepath){
		try{
		    return new JsonFactory().createParser(new URL(jsonFilepath));
		}catch (Exception e){
			Log.debug(e);
		}
		return null;
	    
	}
	
	/**
	 * Collects each non-empty field name from here to the end of the stream, duplicates included;
	 * a parse error stops the scan and returns the names gathered so far.
	 */
	public ArrayList getFieldNames(JsonParser parser){
		ArrayList names=new ArrayList();
		try {
			while (parser.nextToken() != null) {
				if(parser.getCurrentToken() == JsonToken.FIELD_NAME){
					String name=parser.getCurrentName();
					if ((name!=null)&&(name.length()>0)){
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return names;
	}

	/**
	 * For a START_OBJECT, getCurrentName is the field the object is the value of, so the root
	 * object and objects inside arrays have no name and are skipped.
	 */
	public ArrayList getObjectNames(JsonParser parser){
		ArrayList names=new ArrayList();
		try {
			while (parser.nextToken() != null) {
				if(parser.getCurrentToken() == JsonToken.START_OBJECT){
					String name=parser.getCurrentName();
					if ((name!=null)&&(name.length()>0)){
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return names;
	}
	
	/**
	 * Same scan as getObjectNames, applied to arrays: only arrays that are the value of a field
	 * are listed.
	 */
	public ArrayList getArrayNames(JsonParser parser){
		ArrayList names=new ArrayList();
		try {
			while (parser.nextToken() != null) {
				if(parser.getCurrentToken() == JsonToken.START_ARRAY){
					String name=parser.getCurrentName();
					if ((name!=null)&&(name.length()>0)){
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return names;
	}

	/**
	 * Returns the text of the first field named fieldName at any depth, or null if none exists; for
	 * an object or array value this is the opening token's text, not its contents.
	 */
	public String getJSONFieldValue(JsonParser jsonParser, String fieldName)	throws IOException, JsonParseException {
		
		String value=null;
		
		// The parser is left on the matched value token, so a following call on the same parser
		// resumes after it.
		while (jsonParser.nextToken() != null) {
			if((jsonParser.getCurrentToken() == JsonToken.START_ARRAY)||
			   (jsonParser.getCurrentToken() == JsonToken.END_ARRAY)||
			   (jsonParser.getCurrentToken() == JsonToken.START_OBJECT)||
			   (jsonParser.getCurrentToken() == JsonToken.END_OBJECT)){
				continue;
			}else if(jsonParser.getCurrentToken() == JsonToken.FIELD_NAME){
				String name=jsonParser.getCurrentName();
				if ((name!=null)&&name.equals(fieldName)){
					jsonParser.nextToken();
					value=jsonParser.getText();
					break;
				}
			}
		}
		return value;
	}

	public Vector<String> getObjectContent(JsonParser jsonParser, String objectName) 
							throws IOException, JsonParseException {

		Vector<String> objectContent=new Vector<String>();

		// Depth within the matched object: 0 until an object whose field name equals objectName
		// opens, then raised by each nested object and lowered by each close, and the scan ends
		// when it returns to 0, so only the first match is read. For {"a":{"x":1,"y":[2,3]}} and
		// objectName a, the result is [x, 1, y, [, 2, 3].
		int inObjectCount=0;
		while (jsonParser.nextToken() != null) {
			if((jsonParser.getCurrentToken() == JsonToken.START_ARRAY)||
			   (jsonParser.getCurrentToken() == JsonToken.END_ARRAY)){
				continue;
			}else if(jsonParser.getCurrentToken() == JsonToken.START_OBJECT){
				String name=jsonParser.getCurrentName();
				if ((name!=null)&&name.equals(objectName)){
					inObjectCount++;
				}else if (inObjectCount>0){
					inObjectCount++;
				}
			}else if(jsonParser.getCurrentToken() == JsonToken.END_OBJECT){
				
				if (inObjectCount>0){
					inObjectCount--;
					if (inObjectCount==0){
						break;
					}
				}

			}else if(jsonParser.getCurrentToken() == JsonToken.FIELD_NAME){
				if (inObjectCount>0){
					String name=jsonParser.getCurrentName();
					objectContent.add(name);
					if (name!=null){
						// Moves to the value token; a nested object value raises the depth count and
						// its fields follow as later entries; an array value adds "[" and its
						// elements follow.
						jsonParser.nextToken();
						if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) { inObjectCount++; continue; }
						String val=jsonParser.getText();
						objectContent.add(val);
					}
				}
			}else if ((jsonParser.getCurrentToken() == JsonToken.VALUE_FALSE)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_STRING)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)){
				if (inObjectCount>0){
					String val=jsonParser.getText();
					objectContent.add(val);
				}
			}
		}
		return objectContent;
	}

	public Vector<String> getArrayContent(JsonParser jsonParser, String arrayName) 
							throws IOException, JsonParseException {

		// Works like getObjectContent with the roles swapped: objects are passed over and arrays
		// set the depth. For {"list":[1,{"k":"v"}]} and arrayName list, the result is [1, k, v].
		int inArrayCount=0;
		Vector<String> arrayContent=new Vector<String>();
		while (jsonParser.nextToken() != null) {
			if(jsonParser.getCurrentToken() == JsonToken.START_ARRAY){
				String name=jsonParser.getCurrentName();
				if ((name!=null)&&name.equals(arrayName)){
					inArrayCount++;
				}else if (inArrayCount>0){
					inArrayCount++;
				}
			}else if(jsonParser.getCurrentToken() == JsonToken.END_ARRAY){
				
				if (inArrayCount>0){
					inArrayCount--;
					if (inArrayCount==0){
						break;
					}
				}
			
			}else if((jsonParser.getCurrentToken() == JsonToken.START_OBJECT)||
					(jsonParser.getCurrentToken() == JsonToken.END_OBJECT)){
				continue;
			}else if(jsonParser.getCurrentToken() == JsonToken.FIELD_NAME){
				if (inArrayCount>0){
					String name=jsonParser.getCurrentName();
					arrayContent.add(name);
					if (name!=null){
						jsonParser.nextToken();
						// A field whose value is an object adds { instead, since only an array
						// value is caught here.
						if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) { inArrayCount++; continue; }
						String val=jsonParser.getText();
						arrayContent.add(val);
					}
				}
			}else if ((jsonParser.getCurrentToken() == JsonToken.VALUE_FALSE)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_STRING)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT)||
					(jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)){
				if (inArrayCount>0){
					String val=jsonParser.getText();
					arrayContent.add(val);
				}
			}
		}
		return arrayContent;
	}

}
