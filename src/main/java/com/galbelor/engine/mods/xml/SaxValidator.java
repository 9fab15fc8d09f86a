/*
 * Checks an XML file in one of six ways, chosen by the method string given to the constructor, and
 * collects every problem found as text. isValid() picks one private check and returns its result.
 * SAX-based checks share the isValid flag and errorMessages list with ValidationErrorHandler,
 * which records each warning, error or fatal error with its line and column. MyResolver lets an
 * optional validation file stand in for external entities such as a DTD. Messages accumulate
 * across calls, so a caller reading getErrorMessages() after a second isValid() also sees the
 * first run's messages.
 */
package com.galbelor.engine.mods.xml;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class SaxValidator {
	
	/**
	 * Method names are matched by exact, case-sensitive equals in isValid(), so callers must pass
	 * these strings unchanged.
	 */
	public static final String WELLFORMED_ONLY = "Wellformed Only";
	public static final String INTERNAL_DTD = "Internal DTD validation";
	public static final String EXTERNAL_DTD = "External DTD validation";
	public static final String INTERNAL_XSD = "Internal XSD validation";
	public static final String EXTERNAL_XSD = "External XSD validation";
	public static final String VALIDATE_SCHEMA_FILE = "Validate Schema File";
		
	private String xmlFile;
	/**
	 * Reset to true at the start of each check, then cleared by any caught exception or any
	 * handler callback.
	 */
	private boolean isValid = true;
	private String validationMethod;
	/**
	 * Left null when no file is given; MyResolver then resolves entities itself, while
	 * validateExternalXSD needs it to be non-null.
	 */
	private String validationFile;
	/**
	 * Never cleared, so it grows with each isValid() call on the same instance.
	 */
	private ArrayList<String> errorMessages;
	
	public SaxValidator(String xmlfile, String validationmethod, String xsdvalidationfile) {
		this.xmlFile = xmlfile;
		this.validationMethod = validationmethod;
		if(xsdvalidationfile!= null)
			this.validationFile = xsdvalidationfile;
		errorMessages = new ArrayList<String>();
	} 
	
	public ArrayList<String> getErrorMessages() {
		return errorMessages;
	}
	
	/**
	 * An unknown or differently cased method name returns false without adding any message, so an
	 * empty error list does not imply success.
	 */
	public boolean isValid() {
		
		if(validationMethod.equals(WELLFORMED_ONLY))
			return validateForWellformednessOnly();
		
		else if(validationMethod.equals(INTERNAL_DTD))
			return validateInternalDTD();
		
		else if(validationMethod.equals(INTERNAL_XSD))
			return validateInternalXSD();
		
		else if(validationMethod.equals(EXTERNAL_DTD))
			return validateExternalDTD();
		
		else if(validationMethod.equals(EXTERNAL_XSD))
			return validateExternalXSD();
		
		else if(validationMethod.equals(VALIDATE_SCHEMA_FILE))
			return validateSchemaFile();		
		
		else
			return false;
		
	}
	
private boolean validateForWellformednessOnly() {
		
		isValid = true;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);						// Non Validating
		factory.setNamespaceAware(true);
		FileReader fr = null;	
		
		try {
			// These three features stop the parser from fetching external entities or an external
			// DTD, so only syntax is checked and nothing outside the file is read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fr = new FileReader(xmlFile);
			InputSource is = new InputSource(fr);
			SAXParser parser = factory.newSAXParser(); 
			XMLReader reader = parser.getXMLReader(); 
			// The handler records problems without rethrowing, so the parser can go on and report
			// later problems instead of stopping at the first.
			reader.setErrorHandler(new ValidationErrorHandler());
			reader.parse(is);
		} catch (FileNotFoundException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (ParserConfigurationException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (SAXException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (IOException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		}
		finally {
      		// Closing in finally releases the reader on both success and failure; a failed close
      		// is ignored because the result is already decided.
      		try {
      			if (fr != null)
      				fr.close();
      		} catch (IOException e) {
      			//nothing we can do at this point
      		}
		}
		
		return isValid;	
	} 
	
	private boolean validateInternalDTD() {
		
		isValid = true;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With validation on and no schema language set, the parser validates against the DTD
		// named in the document's DOCTYPE, which MyResolver may redirect.
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		FileReader fr = null;
		
		try {
			fr = new FileReader(xmlFile);
			InputSource is = new InputSource(fr);
			SAXParser parser = factory.newSAXParser(); 
			XMLReader reader = parser.getXMLReader();
			reader.setEntityResolver(new MyResolver());
			reader.setErrorHandler(new ValidationErrorHandler());
			reader.parse(is);
		} catch (FileNotFoundException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (ParserConfigurationException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (SAXException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (IOException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		}
		finally {
      		try {
      			if (fr != null)
      				fr.close();
      		} catch (IOException e) {
      			//nothing else we can do
      		}
		}
		
		return isValid;		
	} 
	
	/**
	 * Same flow as the DTD check, except that the schema-language property makes the validating
	 * parser check against XML Schema instead of a DTD.
	 */
	private boolean validateInternalXSD() {	
		
		isValid = true;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		FileReader fr = null;
		
		try {
			fr = new FileReader(xmlFile);
			InputSource is = new InputSource(fr);
			final String schemaLang = "http://www.w3.org/2001/XMLSchema";
			final String schemaSource = "http://java.sun.com/xml/jaxp/properties/schemaLanguage"; 
			SAXParser parser = factory.newSAXParser(); 
			// Set on the parser itself, after newSAXParser, because it is a parser property rather
			// than a factory setting.
			parser.setProperty(schemaSource, schemaLang);
			XMLReader reader = parser.getXMLReader(); 
			reader.setEntityResolver(new MyResolver());
			reader.setErrorHandler(new ValidationErrorHandler());
			reader.parse(is);
		} catch (FileNotFoundException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (ParserConfigurationException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (SAXException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (IOException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		}
		finally {
      		try {
      			if (fr != null)
      				fr.close();
      		} catch (IOException e) {
      			//nothing else we can do
      		}
		}
		
		return isValid;			
	} 	
	
	/**
	 * Same code as validateInternalDTD; the two differ only in whether a validation file was
	 * given, which MyResolver acts on.
	 */
	private boolean validateExternalDTD() {
		
		isValid = true;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		FileReader fr = null;
		
		try {
			fr = new FileReader(xmlFile);
			InputSource is = new InputSource(fr);
			SAXParser parser = factory.newSAXParser(); 
			XMLReader reader = parser.getXMLReader();
			reader.setEntityResolver(new MyResolver());		// lets a given validation file replace the document's DTD reference
			reader.setErrorHandler(new ValidationErrorHandler());
			reader.parse(is);
		} catch (FileNotFoundException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (ParserConfigurationException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (SAXException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		} catch (IOException e) {
			isValid = false;
			errorMessages.add(e.getMessage());
		}
		finally {
      		try {
      			if (fr != null)
      				fr.close();
      		} catch (IOException e) {
      			//nothing else we can do
      		}
		}
		
		return isValid;		
	} 		
	
	private boolean validateExternalXSD() {
		
		isValid = true;
		InputStream is = null; 
		  
		  
		try{ 
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			is = new FileInputStream(xmlFile); 
			Source xmlFileSource = new StreamSource(is); 
			Schema schema = null; 
			if(validationFile.startsWith("http"))
				schema = schemaFactory.newSchema(new URL(validationFile));
			else
				schema = schemaFactory.newSchema(new File(validationFile));
			// With no error handler set, the Validator throws on the first error, so at most one
			// message is added, without the line and column prefix the SAX checks add.
			Validator validator = schema.newValidator(); 
			validator.validate(xmlFileSource); 
		}
		catch (FileNotFoundException e){ 
			isValid = false; 
			errorMessages.add(e.getMessage());
		}
		catch (SAXException e){ 
			isValid = false;
			errorMessages.add(e.getMessage());
		}
		catch (IOException e){ 
			isValid = false;
			errorMessages.add(e.getMessage());
		} 
		finally{ 
			if(is != null){ 
				try{ 
					is.close(); 
				}catch (IOException e){ 
					// Do nothing 
				} 
			} 
		}
		
		return isValid;				
	} 				

	/**
	 * Here xmlFile is itself treated as a schema: compiling it with the XML Schema factory is the
	 * test, and the compiled schema is discarded.
	 */
	private boolean validateSchemaFile() {
		
		isValid = true;
		
		try {
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// A schema that cannot be read or compiled surfaces as a SAXException, which is the
			// only failure caught here.
			schemaFactory.newSchema(new File(xmlFile));
		}
		catch (SAXException e) {
			isValid = false;			
			errorMessages.add(e.getMessage());
		}
		
		return isValid;
	} 		

	
//  Handle errors during the validation process
   private class ValidationErrorHandler implements ErrorHandler {
 		
      /**
       * Warnings also mark the file invalid, so any reported issue fails the check.
       */
      public void warning(SAXParseException e) throws SAXException {
    	isValid = false;
 		errorMessages.add("Warning:  line "+Integer.toString(e.getLineNumber())+", column "+Integer.toString(e.getColumnNumber())+" : "+e.getMessage());

      }
 		
      public void error(SAXParseException e) throws SAXException {
		isValid = false;

    	errorMessages.add("Error:  line "+Integer.toString(e.getLineNumber())+", column "+Integer.toString(e.getColumnNumber())+" : "+e.getMessage());
      }
 		
      public void fatalError(SAXParseException e) throws SAXException {
    	isValid = false;
 		errorMessages.add("Fatal Error:  line "+Integer.toString(e.getLineNumber())+", column "+Integer.toString(e.getColumnNumber())+" : "+e.getMessage());

      }
   }
   
   /**
    * Called by the parser for each external entity it loads, such as the DOCTYPE's DTD; returning
    * null tells the parser to use its default resolution.
    */
   private class MyResolver implements EntityResolver  {
	   public InputSource resolveEntity(String publicID, String systemID) throws SAXException {
		
	     try {	    	
	    	 
    	 // With a validation file given, every entity asked for resolves to that file, whatever
    	 // its own system ID.
    	 if((validationFile==null)||(validationFile.length()==0)) { 
			 // file based system IDs are looked up by name in the XML file's folder
	        if(systemID.startsWith("file:")) {
	           // Only the file name is kept, e.g. "file:/tmp/other/books.dtd" with xmlFile
	           // "/data/in/books.xml" becomes "/data/in/books.dtd"; when xmlFile has no parent
	           // folder the name resolves against the working directory.
	           File f = new File(systemID);
	           String name = f.getName();
				
	           File xfile = new File(xmlFile);
	           File baseDir = xfile.getParentFile();
	           File valFile = new File(baseDir,name);
	           return new InputSource(valFile.getAbsolutePath());
	        } 
	        else 		// other system IDs use the default resolution
	        	return null;
		 }
         else 		// use the given validation file
        	 return new InputSource(validationFile);

	      } catch(Exception e) {
		     // A resolution failure is logged and falls back to default resolution instead of
		     // stopping the parse.
		     Log.debug(e);
		     Log.log(Log.debug,"Error: Failed to resolve: "+systemID);
		     return null;
		   }
       }
   }	  
}
