package com.galbelor.engine.mods.xml;

import static org.junit.Assert.assertEquals;
import static com.galbelor.testing.StoredTasks.run;
import static com.galbelor.testing.StoredTasks.store;
import static com.galbelor.testing.StoredTasks.storeAppendLine;
import static com.galbelor.testing.WorkFiles.emptyFile;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * XML tasks stored as their wizards store them and run by title through RunTask on XML files
 * that the test writes; loop and monitor tasks start a follow-up Variables Output task that
 * appends the values it sees to a file.
 */
public class XmlTasksTest {

	private static final String ORDERS = "<?xml version=\"1.0\"?>\n<orders>\n"
			+ " <order id=\"A1\"><item>Pen &amp; Ink</item><qty>2</qty></order>\n"
			+ " <order id=\"B2\"><item>Paper</item><qty>7</qty></order>\n"
			+ " <order id=\"C3\"><item>Stapler</item><qty>1</qty></order>\n</orders>\n";

	@Test
	public void validateTaskCountsFilesFailingSchema() throws Exception {
		File dir = new File("xml-validate").getAbsoluteFile();
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		File xsd = write(new File("xml-validate.xsd").getAbsoluteFile(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"note\"><xs:complexType><xs:sequence><xs:element name=\"to\" type=\"xs:string\"/>"
				+ "<xs:element name=\"n\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
		write(new File(dir, "good.xml"), "<note><to>Ann</to><n>4</n></note>");
		write(new File(dir, "wrong.xml"), "<note><to>Bob</to><n>four</n></note>");
		write(new File(dir, "skip.txt"), "<note>");
		store("TaskTypes.XML_VALIDATE", "xmlValidate", dir.getPath(), "*.xml", "", "false", "External XSD validation", xsd.getPath());
		assertEquals(1, run("xmlValidate"));
		assertEquals("2", var("xmlValidate::TotalFilesTestedForValidation"));
		assertEquals("1", var("xmlValidate::FilesPassedValidation"));
		assertEquals("wrong.xml", var("xmlValidate::FilenamesFailedValidation"));

		store("TaskTypes.XML_VALIDATE", "xmlWellformed", dir.getPath(), "*.xml", "", "false", "Wellformed Only", "");
		assertEquals(0, run("xmlWellformed"));
		assertEquals("2", var("xmlWellformed::FilesPassedValidation"));
	}

	@Test
	public void loopTaskRunsTaskForEachElement() throws Exception {
		File xml = write(new File("xml-loop.xml").getAbsoluteFile(), ORDERS);
		File out = emptyFile("xml-loop-out.txt");
		storeAppendLine("xmlLoopOut", "$%xmlLoop::id%$:$%xmlLoop::item%$:$%xmlLoop::qty%$", out);
		store("TaskTypes.XML_LOOP", "xmlLoop", xml.getPath(), "order", "xmlLoopOut");
		assertEquals(0, run("xmlLoop"));
		assertEquals(Arrays.asList("A1:Pen & Ink:2", "B2:Paper:7", "C3:Stapler:1"), lines(out));
		assertEquals("3", var("xmlLoop::TotalLoops"));
	}

	@Test
	public void monitorTaskStartsTaskWhenElementMatches() throws Exception {
		File xml = write(new File("xml-monitor.xml").getAbsoluteFile(), ORDERS);
		File out = emptyFile("xml-monitor-out.txt");
		storeAppendLine("xmlMonitorOut", "found $%xmlMonitor::ElementValueSatisfyingCriteria%$", out);
		store("TaskTypes.XML_MONITOR", "xmlMonitor", xml.getPath(), "qty", "5", ">", "any", "xmlMonitorOut");
		assertEquals(-100, run("xmlMonitor"));
		assertEquals(Arrays.asList("found 7"), lines(out));
		assertEquals("3", var("xmlMonitor::NumberOfValuesFound"));

		store("TaskTypes.XML_MONITOR", "xmlMonitorAll", xml.getPath(), "id", "B", "VariablesTask.STARTS_WITH", "all", "xmlMonitorOut");
		assertEquals(0, run("xmlMonitorAll"));
		store("TaskTypes.XML_MONITOR", "xmlMonitorFirst", xml.getPath(), "item", "Pen & Ink", "VariablesTask.EQUALS", "first", "All.none");
		assertEquals(-100, run("xmlMonitorFirst"));
		assertEquals(1, lines(out).size());
	}

	@Test
	public void xslTransformWritesOutput() throws Exception {
		File xml = write(new File("xml-xsl.xml").getAbsoluteFile(), ORDERS);
		File xsl = write(new File("xml-xsl.xsl").getAbsoluteFile(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"orders/order\">"
				+ "<xsl:value-of select=\"@id\"/>=<xsl:value-of select=\"qty\"/><xsl:text>;</xsl:text></xsl:for-each></xsl:template></xsl:stylesheet>");
		File out = new File("xml-xsl-out.txt").getAbsoluteFile();
		out.delete();
		store("TaskTypes.XSL_TRANSFORM", "xmlXsl", xml.getPath(), xsl.getPath(), out.getPath());
		assertEquals(0, run("xmlXsl"));
		assertEquals("A1=2;B2=7;C3=1;", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		assertEquals("xml-xsl", var("xmlXsl::CurrentXmlFileWithoutExtension"));
	}

	@Test
	public void xpathTaskWritesMatchesToFileAndArray() throws Exception {
		File xml = write(new File("xml-xpath.xml").getAbsoluteFile(), ORDERS.replace("Paper", "Paper, A4"));
		File out = new File("xml-xpath-out.csv").getAbsoluteFile();
		out.delete();
		File array = new File(Paths.VARIABLES_FOLDER, "ARRAY--xmlXPath--List");
		array.delete();
		store("TaskTypes.XML_XPATH", "xmlXPath", xml.getPath(), "//order[qty > 1]/item", out.getPath());
		assertEquals(0, run("xmlXPath"));
		assertEquals(Arrays.asList("\"Pen & Ink\"", "\"Paper, A4\""), lines(out));
		assertEquals(Arrays.asList("\"Pen & Ink\"", "\"Paper, A4\""), lines(array));
		assertEquals("Pen & Ink", var("xmlXPath::FirstValue"));
		assertEquals("Paper, A4", var("xmlXPath::LastValue"));
		assertEquals(0, run("xmlXPath"));
		assertEquals(Arrays.asList("\"Pen & Ink\"", "\"Paper, A4\""), lines(array));
	}

	@Test
	public void xpathLoopTaskRunsTaskForEachMatch() throws Exception {
		File xml = write(new File("xml-xploop.xml").getAbsoluteFile(), ORDERS);
		File out = emptyFile("xml-xploop-out.txt");
		new File(Paths.VARIABLES_FOLDER, "ARRAY--xmlXPLoop--List").delete();
		storeAppendLine("xmlXPLoopOut", "$%xmlXPLoop::CurrentLoop%$-$%xmlXPLoop::CurrentValue%$", out);
		store("TaskTypes.XML_XPATH_LOOP", "xmlXPLoop", xml.getPath(), "/orders/order/@id", "xmlXPLoopOut");
		assertEquals(0, run("xmlXPLoop"));
		assertEquals(Arrays.asList("1-A1", "2-B2", "3-C3"), lines(out));
		assertEquals("3", var("xmlXPLoop::TotalLoops"));
		assertEquals("C3", var("xmlXPLoop::LastValue"));
	}

	/** XPath expressions as the XPath task evaluates them, variables expanded first. */
	@Test
	public void xpathRules() throws Exception {
		File xml = write(new File("xml-rules.xml").getAbsoluteFile(), ORDERS);
		File out = new File("xml-rules-out.csv").getAbsoluteFile();
		com.galbelor.engine.mods.var.UserVariable.setUserVariable("xmlRuleId", "C3");
		String[][] cases = {
				{ "//order[@id='$%xmlRuleId%$']/item", "Stapler", "Stapler" },
				{ "/orders/order[2]/@id", "B2", "B2" },
				{ "//order[last()]/qty/text()", "1", "1" },
				{ "//item[contains(., 'p')]", "Paper", "Stapler" },
				{ "//order[qty >= 2 and not(starts-with(item, 'Pa'))]/@id", "A1", "A1" } };
		for (String[] c : cases) {
			out.delete();
			store("TaskTypes.XML_XPATH", "xmlRules", xml.getPath(), c[0], out.getPath());
			assertEquals(c[0], 0, run("xmlRules"));
			assertEquals(c[0], c[1], var("xmlRules::FirstValue"));
			assertEquals(c[0], c[2], var("xmlRules::LastValue"));
		}
	}

	private static File write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	private static String var(String key) {
		return GetVariables.getTaskVariableValue(key);
	}
}
