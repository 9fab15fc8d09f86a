package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Evaluates an XPath against one XML file and writes every matched value to an output file. par
 * holds the title, the XML path, the XPath expression and the output path.
 */
public class XmlXPathTask extends Thread {

	public int exitCode 					= 0;
	String header;
	
	private String taskTitle;
	private String taskType;
	private String xmlDataFile;
	private String xPathExpression;
	private String outputFile;
	
	File taskLogFile;
	
	String[] par;

	public void run(){
		runTask(par);
	}
	
	public XmlXPathTask(String[] par){
		this.par=par;
	}
	
	/**
	 * Exit codes: 100 for bad task data, 1 for a missing XML file or a processing error, 3 for a
	 * missing output directory, 0 on success.
	 */
	int runTask(String[] par){
		
		exitCode					= 0;
		taskType					= "TaskTypes.XML_XPATH";		// set the task type that we're running
		taskTitle 					= par[0];
		
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// set the path to our task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// get the XPath data
		if( ( exitCode = loadTaskData(par)) == 100  ) return exitCode;
		
		// evaluate the XPath expression
		exitCode = runXmlXPath();

		return exitCode;
	}
	
	// run the xpath evaluation.
	private int runXmlXPath() {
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
				// set some dynamic variables for matched filenames
				logResponseData("XML data file: "+xmlDataFile);
				int extIndex = xmlFile.getName().lastIndexOf(".");
				if( extIndex > -1 ){
					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentXmlFileWithoutExtension",xmlFile.getName().substring(0,extIndex));
				}
				VariableUtilities.setDynamicVariable(taskTitle+"::CurrentFolder",xmlFile.getParent());
			}
			
			// refresh the XPath in case we have any dynamic tags.
			String xPathExpressionDynamic = GetVariables.parseVariables(xPathExpression);
			if( xPathExpressionDynamic.length() > 0 )
				logResponseData("XPath Expression: "+xPathExpressionDynamic);

			// the output file is usually dynamic
			String outputFileDynamic = GetVariables.parseVariables(outputFile);
			if( outputFileDynamic.length() > 0 )
				logResponseData("Output File: "+outputFileDynamic);
			File outFile = new File(outputFileDynamic);
			// a bare file name with no directory part resolves against the working directory.
			if( !outFile.getAbsoluteFile().getParentFile().exists() ){
				String msg = "ERROR: Output file directory does not exist: " + outFile;
				logResponseData(msg);
				return 3;
			}

			code = doXPath(xmlDataFile, xPathExpressionDynamic, outputFileDynamic);
			return code;
		}
		catch (Exception e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		}		
	}

	// method to execute the xpath expression
	private int doXPath(String dataXML, String xPathExpression,String outputFile) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// don't resolve external entities or DTDs from the data file
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(dataXML);
			Document document = builder.parse(fis);
			fis.close();	

			XPath xPath = XPathFactory.newInstance().newXPath();
			NodeList nodeList = (NodeList) xPath.compile(xPathExpression)
					.evaluate(document, XPathConstants.NODESET);

			// each run starts the output file and the list afresh
			new File(outputFile).delete();
			new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY" + "--" + taskLogFile.getName() + "--List").delete();
			for (int i = 0; i < nodeList.getLength(); i++) {
				// The text of each matched node is used; a node with no text gives "".
				String value = nodeList.item(i).getTextContent();
				// The writer is created fresh for every value and appends one row of one cell.
				CSVApi writer = new CSVApi(new File(outputFile));
				writer.AddRow(new String[] {value});
				CSVApi csv= new CSVApi(new File(Paths.VARIABLES_FOLDER
						+ File.separator + "ARRAY" + "--" + taskLogFile.getName()
						+ "--List"));
				csv.AddRow(new String[] {value});
				
				// also, stick the first and last values into variables.
				if( i == 0 ) VariableUtilities.setDynamicVariable(taskTitle + "::FirstValue", value);
				// LastValue is overwritten on every pass, so it ends holding the final match. No
				// variables are set when nothing matches.
				VariableUtilities.setDynamicVariable(taskTitle + "::LastValue", value);
				
			}
			return 0;
		} catch (ParserConfigurationException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		} catch (FileNotFoundException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		} catch (SAXException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		} catch (IOException e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		} catch (XPathExpressionException e) {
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
	

	/**
	 * Returns 100 on any missing par entry or an empty XPath. The output path is kept raw and is
	 * parsed for variables later.
	 */
	int loadTaskData(String[] par){
		
		try {
			// get the basics going in here
			xmlDataFile = GetVariables.parseVariables(par[1]);
			
			// get the xpath expression.
			xPathExpression = par[2];
						
			if( xPathExpression.length() == 0 ){
				logResponseData("ERROR: empty XPath expression.");
				return 100;
			}
			
			// get the output file name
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
