package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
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
 * Runs one XPath loop task on its own thread. par holds the task title, the XML file path, the
 * XPath expression and the task to run, in that order.
 */
public class XmlXPathLoopTask extends Thread {

	public int exitCode 					= 0;
	String header;
	
	private String taskTitle;
	private String taskType;
	private String xmlFilepath;
	private String xPathExpression;
	private String taskToRun;
	private int totalLoops;
	
	File taskLogFile;
	
	String[] par;

	public void run(){
		runTask(par);
	}
	
	public XmlXPathLoopTask(String[] par){
		this.par=par;
	}
	
	/**
	 * Returns 100 when the task data can't be loaded, 1 when the XML file is missing or cannot be
	 * processed, and 0 otherwise.
	 */
	int runTask(String[] par){
		
		exitCode					= 0;
		taskType					= "TaskTypes.XML_XPATH_LOOP";		// set the task type that we're running
		taskTitle 					= par[0];
		
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// set the path to our task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
				
		// get the XPath data
		if( ( exitCode = loadTaskData(par)) == 100  ) return exitCode;
		
		exitCode = runXmlXPathLoop();

		return exitCode;
	}
	
	// run the xpath loop.
	private int runXmlXPathLoop() {
		// This method has its own catch-all, so any exception thrown here comes back as exit code
		// 1 and is never thrown to the caller.
		int code = 0;
		
		try {
			// first off, does the xml file exist?
			File xmlFile = new File(xmlFilepath);
			if (!xmlFile.exists()){
				String msg = "ERROR: XML data file does not exist: " + xmlFilepath;
				logResponseData(msg);
				return 1;
			}
			else{
				logResponseData("XML data file: "+xmlFilepath);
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

			// TotalLoops is set to "0" before the loop so a failed or empty evaluation leaves
			// zero, not the count from an earlier run.
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalLoops","0");
			code = doXPath(xmlFilepath, xPathExpressionDynamic);
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalLoops", Integer.toString(totalLoops));
			
			return code;
		}
		catch (Exception e) {
			logResponseData("Error:" + e.getMessage());
			Log.debug(e);
			return 1;
		}		
	}

	private int doXPath(String dataXML, String xPathExpression) {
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

			// currentLoop is 1-based and always equals i+1. With three matched nodes, CurrentLoop
			// takes the values 1, 2 and 3, and TotalLoops becomes 3.
			int currentLoop = 0;
			new File(Paths.VARIABLES_FOLDER + File.separator + "ARRAY" + "--" + taskLogFile.getName() + "--List").delete();
			for (int i = 0; i < nodeList.getLength(); i++) {
				currentLoop++;
				
				// The text of each matched node is used; a node with no text gives "".
				String value = nodeList.item(i).getTextContent();
				// Each matched value is appended as a one-cell row to the list file named after the
				// task log file, which is emptied before the loop.
				CSVApi csv= new CSVApi(new File(Paths.VARIABLES_FOLDER
						+ File.separator + "ARRAY" + "--" + taskLogFile.getName()
						+ "--List"));
				csv.AddRow(new String[] {value});
				
				// also, stick the first and last values into variables.
				if( i == 0 ) VariableUtilities.setDynamicVariable(taskTitle + "::FirstValue", value);
				// The last index is compared against the list length, so with a single match the
				// same value is written to both FirstValue and LastValue.
				if( i == (nodeList.getLength()-1) ) VariableUtilities.setDynamicVariable(taskTitle + "::LastValue", value);
				
				// set current value and current iteration number
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentValue", value);
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(currentLoop));
				
				// The sub-task runs once per matched node, after CurrentValue and CurrentLoop are
				// set, so it can read this iteration's values. Either spelling of "none" turns it
				// off.
				if(!taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none")){
					logResponseData("Running Task for loop : "+Integer.toString(i+1)) ; 
					TaskToRun taskToRun = new TaskToRun();
					taskToRun.monitoringTaskToRun(this.taskToRun, taskLogFile);
				}
			}
			// set the total loops variable
			totalLoops = currentLoop;
			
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
	 * Returns 100 when any par entry is missing or the XPath is empty. runTask stops only on 100.
	 */
	int loadTaskData(String[] par){
		
		try {
			// get the basics going in here
			xmlFilepath = GetVariables.parseVariables(par[1]);
			
			// get the xpath expression.
			xPathExpression = par[2];
						
			// The check is made before variable substitution, so an expression that becomes empty
			// after parsing still gets through here.
			if( xPathExpression.length() == 0 ){
				logResponseData("ERROR: empty XPath expression.");
				return 100;
			}
			
			// get task to run
			taskToRun = par[3];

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
