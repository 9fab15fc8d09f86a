/*
 * Parses an XML file with SAX, gathers every value found under a configured name, and tests those
 * values against a comparison, running a follow-up task when the test passes. runTask loads the
 * task data, clears the previous match variable and calls runXmlMonitor. That method fills values
 * through the inner handler and passes them to isConditionSatisfied. Values come from attributes
 * whose name matches exactly and from the text of elements whose name matches ignoring case. The
 * return code -100 signals a satisfied condition and is what makes runTask start the configured
 * task.
 */
package com.galbelor.engine.mods.xml;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.CompareConditionValue;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMonitorTask extends Thread {
	
	/**
	 * The four allowed element comparison options, matched case-sensitively in
	 * isConditionSatisfied.
	 */
	public static String ANY = "any";
	public static String ALL = "all";
	public static String FIRST = "first";
	public static String LAST = "last";

	/**
	 * 0 when nothing was found or nothing satisfied the test, -100 when the condition held, 1 on a
	 * parse failure or unknown option, 100 when the task data could not be loaded.
	 */
	public int exitCode = 0;
	String header;
	private String taskTitle;
	private String taskType;
	private String xmlFilepath;
	private String elementName;
	private String comparisonValue;
	private String comparisonCriteria;
	private String elementComparisonOption;
	private String taskToRun;
	/**
	 * Filled during parsing in event order: an attribute value is added when its tag opens,
	 * element text when its tag closes. For <r v="1"><v>2</v></r> with name v, the list is [1, 2].
	 */
	private Vector<String> values;
	private ReadXMLFileUsingSaxparserForXmlMonitorTask handler;
	File taskLogFile;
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
	public XmlMonitorTask(String[] par) {
		this.par = par;
	}

	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.XML_MONITOR";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		// Cleared before each run so a value from an earlier run is not left behind when this run
		// finds no match.
		VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", "");	
		exitCode = runXmlMonitor();
		
		// Only "All.none", in any case, suppresses the task here; "none" on its own is passed to
		// TaskToRun.
		if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none")) {
			logResponseData("XML Monitor: Running Task: " + taskToRun);
			new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
		}
		
		return exitCode;
	}

	private int runXmlMonitor() {

		int code = 0;
		try {
			
			// A fresh list per run keeps values from earlier runs out of the test.
			values = new Vector<String>();
			
			SAXParserFactory spfac = SAXParserFactory.newInstance();
			SAXParser sp = spfac.newSAXParser();
			handler = new ReadXMLFileUsingSaxparserForXmlMonitorTask();
			// do not resolve external entities or DTDs
			sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sp.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			sp.parse(xmlFilepath, handler);   

			// Set after any parse that threw nothing, including when the count is 0.
			VariableUtilities.setDynamicVariable(taskTitle + "::NumberOfValuesFound", Integer.toString(values.size()));
			
			if (values.size() > 0) {
				code = isConditionSatisfied();
				return code;
			}
			
			// Finding no values is not an error: the code stays 0 and no task runs.
			logResponseData("No elements or attributes found which match name = " + elementName);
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
		return 1;
	}
	
	private int isConditionSatisfied() {
		String actualValue;
		CompareConditionValue cv;
		String val;
		
		// Example: with values [5, 12, 7], "any" stops at the first value that passes, "first"
		// tests only 5 and "last" tests only 7. A failing test in those cases returns 0 even if
		// other values would pass.
		if (elementComparisonOption.equals(ANY)) {
			for (int i = 0; i < values.size(); i++) {
				actualValue = values.get(i);
				cv = new CompareConditionValue();
				if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
					VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
					logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
					return -100;
				}
			}
		}
		
		else if (elementComparisonOption.equals(ALL)) {
			// Returns 0 at the first failing value, so the match variable stays empty unless every
			// value passes.
			for (int i = 0; i < values.size(); i++) {
				actualValue = values.get(i);
				cv = new CompareConditionValue();
				if (!cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
					return 0;
				}
			}
			// Vector.toString gives a bracketed, comma-separated list such as "[5, 12, 7]", which
			// is stored as the match.
			val = values.toString();
			// Longer strings are cut to their first 1000 characters before being stored and
			// logged.
			if (val.length() > 1001) {
				logResponseData("Length of values exceeds 1000 characters.  Saving only first 1000 characters as variable: ElementValueSatisfyingCriteria");
				val = val.substring(0, 1000);
			}
			
			VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", val);
			logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value(s) = " + val);
			return -100;

		}
		
		else if (elementComparisonOption.equals(FIRST)) {
			// The list holds at least one entry here, because runXmlMonitor only calls this method
			// when it is not empty.
			actualValue = values.get(0);
			cv = new CompareConditionValue();
			if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
				VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
				logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
				return -100;
			}
		}

		else if (elementComparisonOption.equals(LAST)) {
			actualValue = values.get(values.size()-1);
			cv = new CompareConditionValue();
			if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
				VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
				logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , actual value = " + actualValue);
				return -100;
			}
		}
		
		else {
			// Any option other than the four constants, including one that differs only in case,
			// ends the run with 1 and no task.
			logResponseData("Invalid element comparison option: " + elementComparisonOption);
			return 1;
		}
		
		// Reached when an any, first or last test fails.
		return 0;
	}

	/**
	 * Reads par[1] to par[6]. Path, element name and comparison value go through variable
	 * substitution, while criteria, option and task name are used literally. Any exception returns
	 * 100.
	 */
	int loadTaskData(String[] par) {

		try {

			xmlFilepath = GetVariables.parseVariables(par[1]);
			elementName = GetVariables.parseVariables(par[2]);
			comparisonValue = GetVariables.parseVariables(par[3]);
			comparisonCriteria = par[4];
			elementComparisonOption = par[5];
			taskToRun = par[6]; 
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		if (taskLogFile != null)
			Log.log(taskLogFile, message);
	}

	public class ReadXMLFileUsingSaxparserForXmlMonitorTask extends DefaultHandler
	{

		String temp;

		public void characters(char ch[], int start, int length) {
			temp += new String(ch, start, length);
		}

		public void startElement(String uri,
				String localName, String qName, Attributes attributes)
						throws SAXException {

			// Cleared at every start tag, so an element's value is its own text only when it has
			// no child elements; for <v>a<c>b</c>d</v> the value recorded for v is "bd".
			temp = "";

			int length = attributes.getLength();

			for (int i=0; i < length; i++) {
				String name = attributes.getQName(i);
				// Attribute names match case-sensitively, unlike element names in endElement.
				if (name.equals(elementName)) {
					values.add(attributes.getValue(i));
					logResponseData("Attibute found, Name = " + name + " , Value = " + attributes.getValue(i));
				}
			} // end for

		} // end startelement

		public void endElement(String uri,
				String localName, String qName)
						throws SAXException {
			// Element names match ignoring case; all text read since the latest start tag becomes
			// one value.
			if (qName.equalsIgnoreCase(elementName)) {
				logResponseData("Element found, Name = " + qName + " , Value = " + temp);
				values.add(temp);
			}
		} // end endelement

		public void endDocument() throws SAXException {
			logResponseData("End of Document.");
		} // end enddocument

	}

}
