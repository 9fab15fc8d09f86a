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

/**
 * Each element named elementName is one loop: its attributes, children and text become dynamic
 * variables, then the configured task runs.
 */
public class XmlLoopTask extends Thread {
	public int exitCode = 0;
	String header;
	private String  taskTitle, taskType, xmlFilepath, elementName, taskToRun; 

	private ReadXMLFileUsingSaxparserForXmlLoopTask handler;
	File taskLogFile;
	String[] par;
	public void run() {
		runTask(par);
	}
	public XmlLoopTask(String[] par){
		super();
		this.par=par;
	}
	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.XML_VALIDATE";
		
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle) ;
		

		// load all task data
		exitCode = loadTaskData(par);
		// 100 means par lacks an entry after the title or the file path variables failed to parse;
		// the file is then never opened.
		if (exitCode==100) {
			return exitCode;
		}
		
		exitCode = runXmlLoop();

		// Counts matching opening tags, including those reached before a parse error.
		logResponseData("Task Completed.  Total loops = "+Integer.toString(handler.getTotalLoops()));
		VariableUtilities.setDynamicVariable(taskTitle+"::TotalLoops", Integer.toString(handler.getTotalLoops()));
		return exitCode;
	}

	private int runXmlLoop() {
		int code = 0;

		try {
			SAXParserFactory spfac = SAXParserFactory.newInstance();
			// External entities and external DTDs are not loaded, so parsing reads only the given
			// file.
			spfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spfac.newSAXParser();
			handler = new ReadXMLFileUsingSaxparserForXmlLoopTask();
			sp.parse(xmlFilepath,handler);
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

		// Any exception gives 1; only a complete parse returns 0.
		return 1;
	}

	// par: task title, XML file path, element name to loop on, task to run
    int loadTaskData(String[] par) {
        try {
			xmlFilepath = GetVariables.parseVariables(par[1]);
                    elementName = par[2];
		taskToRun = par[3];
		
        } catch (Exception e) {
            Log.debug(e);
            return 100;
        }
        
        return 0;
    }

	void logResponseData(String message) {
		message = header + message;

		// always print out to console
		Log.log(Log.out, message);

		// also write to log file if it exists
		if(taskLogFile != null) {
			Log.log(taskLogFile, message);			
		}
	}

	public class ReadXMLFileUsingSaxparserForXmlLoopTask extends DefaultHandler {
		/**
		 * Holds text since the latest opening tag of any element, so with children it is the
		 * innermost text, not the loop element's whole content.
		 */
		String temp;
		String subElementName = "";
		int subElementIndex = 0;
		int currentLoop = 0;
		boolean elementStarted = false;
		
		public void characters(char[] buffer, int start, int length) {
			// SAX may deliver one text node in several chunks, so pieces are appended.
			temp += new String(buffer, start, length);
		}
		
		// handle an opening tag element like <tagname var1="x" var3="y">
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			temp = "";

			 // Case-insensitive match; a nested element with the same name starts a new loop.
			 if (qName.equalsIgnoreCase(elementName)) {
				currentLoop++;
				logResponseData("Current Loop = "+Integer.toString(currentLoop));
				elementStarted = true; 
				
				// log each of the element attributes and store them as dynamic variables
				int length = attributes.getLength();
				for (int i = 0; i < length; i++) {
					String name = attributes.getQName(i);
					String value = attributes.getValue(i);
					String nsUri = attributes.getURI(i);
					String lName = attributes.getLocalName(i);
					logResponseData("Attibute "+Integer.toString(i+1)+", Name = "+name+" , Value = "+value);
					
					// set attributes a dynamic variables
					VariableUtilities.setDynamicVariable(taskTitle+"::AttributeName"+Integer.toString(i+1), name);
					VariableUtilities.setDynamicVariable(taskTitle+"::AttributeValue"+Integer.toString(i+1), value);
					VariableUtilities.setDynamicVariable(taskTitle+"::AttributeLocalName"+Integer.toString(i+1), lName);
					VariableUtilities.setDynamicVariable(taskTitle+"::AttributeURI"+Integer.toString(i+1), nsUri);
				}
			 }
			 else if (elementStarted)
			 {
				 // Any element opened inside the loop element, at any depth, counts as a child;
				 // <item><a/><b/></item> numbers a as 1 and b as 2.
				 subElementName = qName;
				 subElementIndex ++;
			 }
		}

		// handle a closing tag element like </tagname>
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equalsIgnoreCase(elementName)) {
				//close off all the child elements and also set the element value
				elementStarted = false;
				
				if(subElementIndex>0){
					// do not set the ElementValue as we have child elements
					subElementIndex = 0;
				}
				else
				{
					// no child elements so show element value
					logResponseData("Element Value = "+temp);
					VariableUtilities.setDynamicVariable(taskTitle+"::ElementValue", temp);
				}
				
				// close off the element we are looping on and run specified task
				// set loop details as dynamic variables
				VariableUtilities.setDynamicVariable(taskTitle+"::CurrentLoop", Integer.toString(currentLoop));

				// run a task for this loop
				if((!taskToRun.equalsIgnoreCase("All.none"))&&(!taskToRun.equalsIgnoreCase("none"))){ // run something this time around the loop
					//log Start of the Task Commands
					logResponseData("Running Task for loop : " + Integer.toString(currentLoop));
					(new TaskToRun()).monitoringTaskToRun(taskToRun, taskLogFile);
				}
			}
			else if (qName.equals(subElementName))	// we have our child element
			{
				logResponseData("Child Element "+Integer.toString(subElementIndex)+", Name = "+qName+" , Value = "+temp);
				
				// set child element info as dynamic variables
				VariableUtilities.setDynamicVariable(taskTitle+"::ChildElementName"+Integer.toString(subElementIndex), qName);
				VariableUtilities.setDynamicVariable(taskTitle+"::ChildElementLocalName"+Integer.toString(subElementIndex), localName);
				VariableUtilities.setDynamicVariable(taskTitle+"::ChildElementURI"+Integer.toString(subElementIndex), uri);
				VariableUtilities.setDynamicVariable(taskTitle+"::ChildElementValue"+Integer.toString(subElementIndex), temp);
			}
		}

		public void endDocument() throws SAXException {
			String temp = "End of Document.";
			logResponseData(temp);
		}
		
		public int getTotalLoops(){
			return currentLoop;
		}
                }
}
