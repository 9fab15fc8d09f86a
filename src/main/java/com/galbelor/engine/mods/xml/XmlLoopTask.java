/*
 * Reads an XML file with a SAX parser and treats each element whose name matches the configured
 * one as one loop pass. runTask takes the task data array, loadTaskData fills in the path, element
 * name and task to run, and runXmlLoop parses the file while the inner handler does the work as
 * events arrive. For each matched element, the handler publishes its attributes and either its
 * child element values or its own text as dynamic variables prefixed by the task title. Unless the
 * task to run is a none value, it then starts that task. After parsing, the handler's loop count
 * is logged and stored as TotalLoops.
 */
package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// This code expects single level loop elements. 

public class XmlLoopTask extends Thread {

	/**
	 * Result of the last runTask: 0 after a parse that threw nothing, 1 when parsing threw, 100
	 * when the task data could not be loaded.
	 */
	public int exitCode = 0;
	String header;
	private String taskTitle;
	private String taskType;
	private String xmlFilepath;
	private String elementName;
	private String taskToRun;
	/**
	 * Created anew for each parse and read by runTask afterwards for the loop count.
	 */
	private ReadXMLFileUsingSaxparserForXmlLoopTask handler;
	File taskLogFile;
	/**
	 * Task data kept by the constructor so run can pass it to runTask on the task's own thread.
	 */
	String[] par;

	@Override
	public void run() {
		runTask(par);
	}

	/**
	 * Constructor for when data is passed by array
	 * 
	 * @param par
	 *            - string array containing task data
	 */
	public XmlLoopTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		// A message key; Messages.getString turns it into the label that starts every log line.
		taskType = "TaskTypes.XML_LOOP";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		// Each task also logs to a file named after its title in the task log folder.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		// A load failure stops here with 100, before any parsing, so no loop variables are
		// written.
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		
		exitCode = runXmlLoop();
		logResponseData("Task Completed.  Total loops = " + Integer.toString(handler.getTotalLoops()));
		// Holds the number of matching start tags the parser reached.
		VariableUtilities.setDynamicVariable(taskTitle + "::TotalLoops", Integer.toString(handler.getTotalLoops()));
		return exitCode;
	}

	// This code expects single level loop elements. 
	private int runXmlLoop() {

		int code = 0;
		try {

			SAXParserFactory spfac = SAXParserFactory.newInstance();
			SAXParser sp = spfac.newSAXParser();
			handler = new ReadXMLFileUsingSaxparserForXmlLoopTask();
			// do not resolve external entities or DTDs
			sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sp.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The handler callbacks drive everything; the loop task is started from inside
			// endElement while the parser is at that element's end tag.
			sp.parse(xmlFilepath, handler);   

			return code;

		} catch (ParserConfigurationException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (SAXException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		} catch (Exception e) {
			logResponseData(e.getMessage());
			Log.debug(e);
		}
		// Reached only through a catch block, so any setup or parse failure gives 1 after its
		// message is logged.
		return 1;
	}

	/**
	 * Reads par[1] to par[3]; only the file path goes through variable substitution, so the
	 * element name and task to run are used literally. Any exception, such as a too-short array,
	 * returns 100.
	 */
	int loadTaskData(String[] par) {

		try {

			xmlFilepath = GetVariables.parseVariables(par[1]);
			elementName = par[2];
			taskToRun = par[3];
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Prefixing the header makes every line name the task type and title.
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		if (taskLogFile != null)
			Log.log(taskLogFile, message);
	}

	public class ReadXMLFileUsingSaxparserForXmlLoopTask extends DefaultHandler
	{

		/**
		 * Holds the characters() chunks read since the last start tag.
		 */
		String temp;
		/**
		 * Name of the most recent child started inside the current loop element; endElement uses
		 * it to spot that child's end tag.
		 */
		String subElementName = "";
		/**
		 * 1-based number of the current child within the loop element, reset to 0 when the loop
		 * element ends.
		 */
		int subElementIndex = 0;
		int currentLoop = 0;
		/**
		 * True between the start and end tags of a matched element, so only children inside it are
		 * counted.
		 */
		boolean elementStarted = false;

		/**
		 * SAX may deliver one text node in several calls, so each call appends to temp.
		 */
		public void characters(char ch[], int start, int length) {
			temp += new String(ch, start, length);
		}

		public void startElement(String uri,
				String localName, String qName, Attributes attributes)
						throws SAXException {
			int i;
			int length;
			String name;
			String value;
			String nsUri;
			String lName;

			// Clearing here means temp only holds text read since the latest start tag, so an
			// element with children never collects its own text.
			temp = "";

			if (qName.equalsIgnoreCase(elementName)) {
				
				currentLoop++;
				logResponseData("Current Loop = " + Integer.toString(currentLoop));
				elementStarted = true;	
				length = attributes.getLength();

				for (i=0; i < length; i++) {
					name = attributes.getQName(i);
					value = attributes.getValue(i);
					nsUri = attributes.getURI(i);
					lName = attributes.getLocalName(i);

					logResponseData("Attibute " + Integer.toString(i+1) + ", Name = " + name + " , Value = " + value);
					// Attributes are numbered from 1 in the order the parser reports them.
					VariableUtilities.setDynamicVariable(taskTitle + "::AttributeName" + Integer.toString(i+1), name);
					VariableUtilities.setDynamicVariable(taskTitle + "::AttributeValue" + Integer.toString(i+1), value);
					VariableUtilities.setDynamicVariable(taskTitle + "::AttributeLocalName" + Integer.toString(i+1), lName);
					VariableUtilities.setDynamicVariable(taskTitle + "::AttributeURI" + Integer.toString(i+1), nsUri);

					// Also published under the attribute's own name for direct reference.
					VariableUtilities.setDynamicVariable(taskTitle + "::" + name, value);

				} // end for
			} // end if element name match
			
			else {
				if (elementStarted) {
					subElementName = qName;
					subElementIndex++;
				}
			}
			
		} // end startelement

		public void endElement(String uri,
				String localName, String qName)
						throws SAXException {
			if (qName.equalsIgnoreCase(elementName)) {
				
				elementStarted = false;
				
				// With children, their values were already published, so ElementValue is left
				// unchanged; without them, temp holds the element's text. Example:
				// <item><a>1</a><b>2</b></item> sets ChildElementName1=a, ChildElementValue1=1,
				// ChildElementValue2=2, and this branch only resets the index.
				if (subElementIndex > 0) {
					subElementIndex = 0;
				}
				else {
					logResponseData("Element Value = " + temp);
					VariableUtilities.setDynamicVariable(taskTitle + "::ElementValue", temp);
				}
				
				VariableUtilities.setDynamicVariable(taskTitle + "::CurrentLoop", Integer.toString(currentLoop));
				
				// "All.none" or "none", in any case, means only variables are set and no task
				// runs.
				if (!taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none")) {
					logResponseData("Running Task for loop : " + Integer.toString(currentLoop));
					new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
				}
			}
			
			else if (qName.equals(subElementName)) {
				logResponseData("Child Element " + Integer.toString(subElementIndex) + ", Name = " + qName + " , Value = " + temp);
				VariableUtilities.setDynamicVariable(taskTitle + "::ChildElementName" + Integer.toString(subElementIndex), qName);
				VariableUtilities.setDynamicVariable(taskTitle + "::ChildElementLocalName" + Integer.toString(subElementIndex), localName);
				VariableUtilities.setDynamicVariable(taskTitle + "::ChildElementURI" + Integer.toString(subElementIndex), uri);
				VariableUtilities.setDynamicVariable(taskTitle + "::ChildElementValue" + Integer.toString(subElementIndex), temp);

				VariableUtilities.setDynamicVariable(taskTitle + "::" + qName, temp);
			}
		} // end endelement

		public void endDocument() throws SAXException {
			logResponseData("End of Document.");
		} // end enddocument 

		public int getTotalLoops() {
			return currentLoop;
		}

	}

}
