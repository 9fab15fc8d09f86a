package com.galbelor.engine.mods.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.galbelor.testing.StoredTasks.run;
import static com.galbelor.testing.StoredTasks.store;
import static com.galbelor.testing.StoredTasks.storeAppendLine;
import static com.galbelor.testing.WorkFiles.emptyFile;

import com.galbelor.engine.mods.var.GetVariables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * JSON tasks stored as their wizards store them and run by title through RunTask on JSON files
 * that the test writes; loops, monitors and change tasks start a follow-up Variables Output task
 * that appends what it sees to a file.
 */
public class JsonTasksTest {

	private static final String SHOP = "{\"shop\": {\"name\": \"Corner\", \"address\": {\"city\": \"Oslo\"}, \"open\": true},\n"
			+ " \"items\": [ {\"sku\": \"A1\", \"price\": 3}, {\"sku\": \"B2\", \"price\": 12} ],\n"
			+ " \"tags\": [\"x\", \"y\", \"z\"],\n \"status\": \"ready\"}";

	@Test
	public void loopTaskRunsTaskForEachArrayEntry() throws Exception {
		File json = write("js-loop.json", SHOP);
		File out = emptyFile("js-loop-out.txt");
		storeAppendLine("jsLoopOut", "$%jsLoop::CurrentLoop%$:$%jsLoop::sku%$=$%jsLoop::price%$", out);
		store("TaskTypes.JSON_LOOP", "jsLoop", json.getPath(), "items", "jsLoopOut");
		assertEquals(0, run("jsLoop"));
		assertEquals(Arrays.asList("1:A1=3", "2:B2=12"), lines(out));
		assertEquals("2", var("jsLoop::TotalLoops"));

		File out2 = emptyFile("js-loop-out2.txt");
		storeAppendLine("jsTagsOut", "$%jsTags::CurrentValue%$", out2);
		store("TaskTypes.JSON_LOOP", "jsTags", json.getPath(), "tags", "jsTagsOut");
		assertEquals(0, run("jsTags"));
		assertEquals(Arrays.asList("x", "y", "z"), lines(out2));
	}

	@Test
	public void monitorTaskStartsTaskWhenFieldMatches() throws Exception {
		File json = write("js-monitor.json", SHOP);
		File out = emptyFile("js-monitor-out.txt");
		storeAppendLine("jsMonitorOut", "price $%jsMonitor::ElementValueSatisfyingCriteria%$", out);
		store("TaskTypes.JSON_MONITOR", "jsMonitor", json.getPath(), "price", "10", ">", "any", "jsMonitorOut");
		assertEquals(-100, run("jsMonitor"));
		assertEquals(Arrays.asList("price 12"), lines(out));
		assertEquals("2", var("jsMonitor::NumberOfValuesFound"));
		store("TaskTypes.JSON_MONITOR", "jsMonitorFirst", json.getPath(), "price", "10", ">", "first", "jsMonitorOut");
		assertEquals(0, run("jsMonitorFirst"));
		assertEquals(1, lines(out).size());
		store("TaskTypes.JSON_MONITOR", "jsMonitorNoFile", json.getPath() + ".none", "price", "10", ">", "any", "All.none");
		assertEquals(1, run("jsMonitorNoFile"));
	}

	@Test
	public void arrayChangeTaskReportsChangesOnly() throws Exception {
		File json = write("js-arrchange.json", SHOP);
		File out = emptyFile("js-arrchange-out.txt");
		storeAppendLine("jsArrChangeOut", "changed", out);
		store("TaskTypes.JSON_ARRAY_CHANGE", "jsArrChange", json.getPath(), "items", "12", "jsArrChangeOut");
		run("jsArrChange");
		out = emptyFile(out.getName());
		assertEquals(0, run("jsArrChange"));
		write("js-arrchange.json", SHOP.replace("\"A1\"", "\"A9\""));
		assertEquals(-100, run("jsArrChange"));
		assertEquals(0, run("jsArrChange"));
		assertEquals(1, lines(out).size());
		assertEquals("[sku, A9, pr", var("jsArrChange::ArrayContent"));
	}

	@Test
	public void objectChangeTaskReportsChangesOnly() throws Exception {
		File json = write("js-objchange.json", SHOP);
		File out = emptyFile("js-objchange-out.txt");
		storeAppendLine("jsObjChangeOut", "changed", out);
		store("TaskTypes.JSON_OBJECT_CHANGE", "jsObjChange", json.getPath(), "shop", "1000", "jsObjChangeOut");
		run("jsObjChange");
		out = emptyFile(out.getName());
		assertEquals(0, run("jsObjChange"));
		write("js-objchange.json", SHOP.replace("true", "false"));
		assertEquals(-100, run("jsObjChange"));
		assertEquals("[name, Corner, address, city, Oslo, open, false]", var("jsObjChange::ObjectContent"));
		assertEquals(1, lines(out).size());
	}

	@Test
	public void objectChangeTaskIgnoresARunWithoutTheObject() throws Exception {
		File json = write("js-objgone.json", SHOP);
		store("TaskTypes.JSON_OBJECT_CHANGE", "jsObjGone", json.getPath(), "shop", "1000", "All.none");
		run("jsObjGone");
		write("js-objgone.json", "{\"status\": \"busy\"}");
		assertEquals(1, run("jsObjGone"));
		write("js-objgone.json", SHOP);
		assertEquals(0, run("jsObjGone"));
	}

	@Test
	public void fieldChangeTaskReportsChangesOnly() throws Exception {
		File json = write("js-fieldchange.json", SHOP);
		File out = emptyFile("js-fieldchange-out.txt");
		storeAppendLine("jsFieldChangeOut", "$%jsFieldChange::PreviousFieldValue%$->$%jsFieldChange::CurrentFieldValue%$", out);
		store("TaskTypes.JSON_FIELD_CHANGE", "jsFieldChange", json.getPath(), "status", "jsFieldChangeOut");
		run("jsFieldChange");
		out = emptyFile(out.getName());
		assertEquals(0, run("jsFieldChange"));
		write("js-fieldchange.json", SHOP.replace("ready", "shipped"));
		assertEquals(-100, run("jsFieldChange"));
		assertEquals("ready->shipped", lines(out).get(lines(out).size() - 1));
		store("TaskTypes.JSON_FIELD_CHANGE", "jsFieldMissing", json.getPath(), "nosuch", "All.none");
		assertEquals(1, run("jsFieldMissing"));
	}

	/** How names select fields, objects and arrays in nested JSON. */
	@Test
	public void jsonPathRules() throws Exception {
		JsonUtils ju = new JsonUtils();
		String doc = "{\"a\": {\"x\": 1, \"b\": {\"y\": 2}, \"z\": [3, 4], \"w\": \"end\"},"
				+ " \"list\": [ {\"k\": \"v1\", \"sub\": [5, 6], \"n\": 7}, [8, 9], \"s\" ],"
				+ " \"deep\": {\"y\": \"second\"}, \"nothing\": null}";
		assertEquals(Arrays.asList("x", "1", "b", "y", "2", "z", "[", "3", "4", "w", "end"),
				ju.getObjectContent(ju.getJsonStringParser(doc), "a"));
		assertEquals(Arrays.asList("k", "v1", "sub", "5", "6", "n", "7", "8", "9", "s"),
				ju.getArrayContent(ju.getJsonStringParser(doc), "list"));
		assertEquals("2", ju.getJSONFieldValue(ju.getJsonStringParser(doc), "y"));
		assertEquals("end", ju.getJSONFieldValue(ju.getJsonStringParser(doc), "w"));
		assertNull(ju.getJSONFieldValue(ju.getJsonStringParser(doc), "missing"));
		assertEquals(Arrays.asList("a", "b", "deep"), ju.getObjectNames(ju.getJsonStringParser(doc)));
		assertEquals(Arrays.asList("z", "list", "sub"), ju.getArrayNames(ju.getJsonStringParser(doc)));
	}

	private static File write(String name, String text) throws Exception {
		File f = new File(name).getAbsoluteFile();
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
