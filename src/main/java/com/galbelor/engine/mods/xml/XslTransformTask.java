package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Applies an XSL stylesheet to an XML file. par holds the title, the XML path, the stylesheet path
 * and the output path.
 */
public class XslTransformTask extends Thread {

	public int exitCode 					= 0;
	String header;
	
	private String taskTitle;
	private String taskType;
	private String xmlDataFile;
	private String xslStyleSheetFile;
	private String outputFile;
	
	File taskLogFile;
	
	String[] par;

	public void run(){
		runTask(par);
	}
	
	public XslTransformTask(String[] par){
		this.par=par;
	}
	
	/**
	 * Exit codes: 100 for bad task data, 1 for a missing XML file or a transform failure, 2 for a
	 * missing stylesheet, 3 for a missing output directory, 0 on success.
	 */
	int runTask(String[] par){
		
		exitCode					= 0;
		taskType					= "TaskTypes.XSL_TRANSFORM";		// set the task type that we're running
		taskTitle 					= par[0];
		
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// set the path to our task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// get the task data
		if( ( exitCode = loadTaskData(par)) == 100  ) return exitCode;
		
		// perform the actual XSL stylesheet transformation
		exitCode = runXslTransform();

		return exitCode;
	}
	
	// run the xsl transformation.
	private int runXslTransform() {
		int code = 0;
		
		try {
			// first off, does the xml file exist?
			File xmlFile = new File(xmlDataFile);
			if (!xmlFile.exists()){
				String msg = "ERROR: XML data file does not exist: " + xmlDataFile;
				logResponseData(msg);
				return 1;
			}
			else{
				logResponseData("XML data file: "+xmlDataFile);
				int extIndex = xmlFile.getName().lastIndexOf(".");
				if( extIndex > -1 ){
					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentXmlFileWithoutExtension",xmlFile.getName().substring(0,extIndex));
				}
				VariableUtilities.setDynamicVariable(taskTitle+"::CurrentFolder",xmlFile.getParent());
			}
			
			// refresh the stylesheet path in case we have any dynamic tags
			String xslStyleSheetFileDynamic = GetVariables.parseVariables(xslStyleSheetFile);
			if( xslStyleSheetFileDynamic.length() > 0 ) logResponseData("StyleSheet File: "+xslStyleSheetFileDynamic);
			File xslFile = new File(xslStyleSheetFileDynamic);
			if (!xslFile.exists()){
				String msg = "ERROR: XSL style sheet does not exist: " + xslFile;
				logResponseData(msg);
				return 2;
			}
			
			// the output file is usually dynamic
			String outputFileDynamic = GetVariables.parseVariables(outputFile);
			if( outputFileDynamic.length() > 0 )
				logResponseData("Output File: "+outputFileDynamic);
			File outFile = new File(outputFileDynamic);
			// A bare output name with no directory part has a null parent. It is written to the
			// working directory, so only a named directory is checked.
			if( outFile.getParentFile() != null && !outFile.getParentFile().exists() ){
				String msg = "ERROR: Output file directory does not exist: " + outFile;
				logResponseData(msg);
				return 3;
			}

			// The transform's result is not checked here. A failure reaches the caller only as a
			// thrown exception, which is caught below and returns 1.
			transform(xmlDataFile,xslStyleSheetFileDynamic,outputFileDynamic);

			return code;
		}
		catch (TransformerConfigurationException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		} catch (TransformerException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		}
		catch (Exception e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		}		
	}

	private void transform(String dataXML, String inputXSL, String outputHTML)
			throws TransformerConfigurationException, TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();

		// Both the stylesheet and the data are read through separate readers configured the same
		// way, so neither input loads external entities or DTDs.
		SAXSource xslStream = new SAXSource(newXmlReader(), new InputSource(inputXSL));

		Transformer transformer = factory.newTransformer(xslStream);
		SAXSource in = new SAXSource(newXmlReader(), new InputSource(dataXML));
		StreamResult out = new StreamResult(outputHTML);
		transformer.transform(in, out);
		logResponseData("Transformed file generated successfully:"+outputHTML);
	}

	// reader that doesn't resolve external entities or DTDs from the input files
	private XMLReader newXmlReader() throws TransformerConfigurationException {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is turned on because stylesheet processing relies on the XSL
			// namespace to recognise its instructions.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return parserFactory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			// Parser setup failures are wrapped in TransformerConfigurationException so that
			// transform only has to declare transformer exceptions.
			throw new TransformerConfigurationException(e);
		} catch (SAXException e) {
			throw new TransformerConfigurationException(e);
		}
	}

	/**
	 * The XML path is parsed for variables now, while the stylesheet and output paths are parsed
	 * when the task runs. Only a missing par entry returns 100.
	 */
	int loadTaskData(String[] par){
		
		try {
			// get the basics going in here
			xmlDataFile = GetVariables.parseVariables(par[1]);
			xslStyleSheetFile = par[2];
			outputFile = par[3];

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
		return 0;
		
	}
	
	// write a message to the output log and the task log
	void logResponseData(String message) {
		
		// we'll make sure they look similar	
		message = header + message;
		
		Log.log(Log.out, message);
		if ( taskLogFile != null )
			Log.log(taskLogFile, message);
		
	}

}
