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

/**
 * XmlMonitor class monitors or waits until an element value or attribute value
 * satisfies a desired criterion test.
 */

public class XmlMonitorTask extends Thread {

	//If one, or more, of the element values satisfies condition, task is successful
	public static String ANY = "any";

	//All element values must satisfy condition for task to be successful
	public static String ALL = "all";

	//The first element value in file must satisfy condition
	public static String FIRST = "first";

	//The last element value in file must satisfy condition
	public static String LAST = "last";

	public int exitCode = 0;
	String header;
	private String taskTitle, taskType, xmlFilepath, elementName, comparisonValue, comparisonCriteria,
			elementComparisonOption, taskToRun;

	//Vector will contain all of the element or attribute values which match
	//user-entered element name
	private Vector<String> values;
	/**
	 * Created anew on every parse; its callbacks add to the outer class's values vector and read
	 * elementName, so values must be reset before each parse.
	 */
	private ReadXMLFileUsingSaxparserForXmlMonitorTask handler;
	File taskLogFile;

	String[] par;

	public void run() {
		runTask(par);
	}

	public XmlMonitorTask(String[] par) {
		this.par = par;
	}

	/**
	 * Exit codes: 0 means not satisfied, -100 means the condition was met, 1 means a parse or
	 * option error, and 100 means the task data could not be read.
	 */
	int runTask(String[] par) {
		exitCode = 0;
		taskType = "TaskTypes.XML_VALIDATE";
		taskTitle = par[0];

		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		//Load task data
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		//Before we run task, clear the dynamic variable containing the element value
		//which matched criteria, then when the task runs, if it finds a value which
		//matches, it will write it to the dynamic variable
		VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", "");

		//Begin task
		exitCode = runXmlMonitor();

		//If criteria was satisfied and a task was specified, run the task
		if ((exitCode == -100) && (!taskToRun.equalsIgnoreCase("All.none"))) {
			// The follow-up runs only when the result is -100, on this same thread, before
			// exitCode is returned.
			TaskToRun tr = new TaskToRun();
			tr.monitoringTaskToRun(taskToRun, taskLogFile);
		}

		return exitCode;
	}

	/******************************
	 * Main Task
	 ******************************/
	private int runXmlMonitor() {
		int code = 0;

		// Any exception, including one from setFeature on a parser that lacks that feature, ends
		// the check with code 1 and no values tested.
		try {
			// Must be replaced before each parse so values from an earlier run are not tested
			// again.
			values = new Vector<String>();
			SAXParserFactory spfac = SAXParserFactory.newInstance();
			//Do not resolve external entities
			spfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spfac.newSAXParser();
			handler = new ReadXMLFileUsingSaxparserForXmlMonitorTask();
			sp.parse(xmlFilepath, handler);

			//If values vector has an index 0, at least one matching element was found
			if (values.size() > 0)
				code = isConditionSatisfied();
			else
				logResponseData("No elements or attributes found which match name = " + elementName);
		} catch (ParserConfigurationException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
			code = 1;
		} catch (SAXException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
			code = 1;
		} catch (IOException e) {
			logResponseData(e.getMessage());
			Log.debug(e);
			code = 1;
		} catch (Exception e) {
			logResponseData(e.getMessage());
			Log.debug(e);
			code = 1;
		}

		return code;
	}

	/**
	 * Called by runXmlMonitor method
	 *
	 * For each element value, tests it against the comparison criteria If the
	 * condition is satisfied, log this fact, write the element value which
	 * triggered the condition to a dynamic variable named [xml monitor task
	 * name]::ElementValueSatisfyingCriteria", then return -100.
	 *
	 * If the condition is not satisfied, return 0.
	 *
	 * If more than one element value was found which triggered the condition,
	 * this variable will contain the first element value found which satisfied
	 * the criteria.
	 */
	private int isConditionSatisfied() {

		//If any one of the element values must meet the criteria
		if (elementComparisonOption.equals(ANY)) {

			for (int i = 0; i < values.size(); i++) {
				String actualValue = values.get(i);

				//Perform the comparison
				CompareConditionValue cv = new CompareConditionValue();
				// A new comparer is built for each value. Argument order is comparison value, then
				// actual value, then the criteria key.
				if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {

					//Write the value which triggered the condition to a dynamic variable
					VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
					logResponseData("Condition satisfied for comparison criteria: "
							+ Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , "
							+ "actual value = " + actualValue);
					return -100;
				}
			}
			return 0;
		}
		//If all of the element values must meet the criteria
		else if (elementComparisonOption.equals(ALL)) {

			for (int i = 0; i < values.size(); i++) {

				String actualValue = values.get(i);
				CompareConditionValue cv = new CompareConditionValue();

				// Stops at the first failure, so ALL with one failing value returns 0 and the
				// dynamic variable stays "".
				if (!cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria))
					return 0;
			}

			// For ALL, the variable holds the whole list in Vector.toString form, for example "[5,
			// 7]", and not a single value.
			VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", values.toString());
			logResponseData("Condition satisfied for comparison criteria: " + Messages.getString(comparisonCriteria)
					+ " , comparison value = " + comparisonValue + " , " + "actual value(s) = " + values.toString());
			return -100;
		}
		//Test the first element value in the file
		else if (elementComparisonOption.equals(FIRST)) {
			// Safe only because the caller checks that values is not empty. FIRST means the first
			// match in document order, whether element or attribute.
			String actualValue = values.get(0);

			CompareConditionValue cv = new CompareConditionValue();
			if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
				VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
				logResponseData("Condition satisfied for comparison criteria: "
						+ Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , "
						+ "actual value = " + actualValue);
				return -100;
			} else {
				return 0;
			}
		} else if (elementComparisonOption.equals(LAST)) {
			// For example, three matches give size 3, so this reads index 2.
			String actualValue = values.get(values.size() - 1);

			CompareConditionValue cv = new CompareConditionValue();
			if (cv.conditionIsSatisfied(comparisonValue, actualValue, comparisonCriteria)) {
				VariableUtilities.setDynamicVariable(taskTitle + "::ElementValueSatisfyingCriteria", actualValue);
				logResponseData("Condition satisfied for comparison criteria: "
						+ Messages.getString(comparisonCriteria) + " , comparison value = " + comparisonValue + " , "
						+ "actual value = " + actualValue);
				return -100;
			} else
				return 0;
		} else {
			logResponseData("Invalid element comparison option: " + elementComparisonOption);
			return 1;
		}
	}

	int loadTaskData(String[] par) {

		try {
			xmlFilepath = GetVariables.parseVariables(par[1]);
			elementName = GetVariables.parseVariables(par[2]);
			comparisonValue = GetVariables.parseVariables(par[3]);
			// The criteria and option are taken as given, without variable substitution. An option
			// outside any/all/first/last gives code 1.
			comparisonCriteria = par[4];
			elementComparisonOption = par[5];
			// "All.none" means no follow-up task, and the check in runTask ignores case. A missing
			// par entry throws an index exception, which makes this return 100.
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

	/* *****************************
	 * Custom class which parses the XML file and identifies all attributes and
	 * element values which match the element name parameter
	 *******************************/
	public class ReadXMLFileUsingSaxparserForXmlMonitorTask extends DefaultHandler {

		/**
		 * Holds the element's text gathered across all characters() calls; a parser may split one
		 * element's text across several calls, so each chunk is appended.
		 */
		String temp = "";

		@Override
		public void characters(char buf[], int offset, int len) throws SAXException {

			temp = temp + new String(buf, offset, len);
		}

		@Override
		public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {

			// Reset at each start tag so an element with no text records "" and not the previous
			// element's text. Text after a child's end tag overwrites this value.
			temp = "";

			//Save any attribute values for which the attribute name matches the element name
			int length = attrs.getLength();

			for (int i = 0; i < length; i++) {
				String name = attrs.getQName(i);
				// Attribute names match case-sensitively here, while element names at endElement
				// match ignoring case.
				if (name.equals(elementName)) {
					values.add(attrs.getValue(i));
					logResponseData("Attibute found, Name = " + name + " , Value = " + attrs.getValue(i));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			//Save the element value if the element name equals the element name
			if (qName.equalsIgnoreCase(elementName)) {
				logResponseData("Element found, Name = " + qName + " , Value = " + temp);
				values.add(temp);
			}
			temp = "";
		}

		@Override
		public void endDocument() throws SAXException {
			logResponseData("End of Document.");
		}
	}
}
