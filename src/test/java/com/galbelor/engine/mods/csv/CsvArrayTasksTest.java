package com.galbelor.engine.mods.csv;

import static org.junit.Assert.assertEquals;
import static com.galbelor.testing.StoredTasks.run;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * CSV and array tasks stored as their wizards store them and run by title through RunTask, on
 * CSV files and array files (data/variables/ARRAY--...) that the test writes; loops hand each
 * row/cell to a follow-up Variables Output task that appends it to a file.
 */
public class CsvArrayTasksTest {

	@Test
	public void csvLoopRunsTaskForEachRow() throws Exception {
		File csv = write("ca-loop.csv", "apple;3", "\"pear; green\";5");
		File out = new File("ca-loop-out.txt").getAbsoluteFile();
		out.delete();
		out.createNewFile();
		store("TaskTypes.VARIABLES_OUTPUT", "caLoopOut", "$%caLoop::CurrentRow-Column1%$=$%caLoop::CurrentRow-Column2%$",
				out.getPath(), "VariablesOutputTask.APPEND_END", "", "false", "false", "line", "line");
		store("TaskTypes.CSV_LOOP", "caLoop", csv.getPath(), "caLoopOut", "Loop By Row", ";", "\"", "\\", "0", "true", "false", "0");
		assertEquals(0, run("caLoop"));
		assertEquals(Arrays.asList("apple=3", "pear; green=5"), Files.readAllLines(out.toPath()));
		assertEquals("2", task("caLoop::TotalRows"));
	}

	@Test
	public void csvReadCellAndRow() throws Exception {
		File csv = write("ca-read.csv", "name,qty", "\"Smith, J\",12", "Jones,7");
		store("TaskTypes.CSV_READ", "caReadCell", csv.getPath(), "2", "1", "Read Cell", ",", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caReadCell"));
		assertEquals("Smith, J", task("caReadCell::CurrentCellValue"));
		assertEquals("3", task("caReadCell::TotalRows"));
		store("TaskTypes.CSV_READ", "caReadRow", csv.getPath(), "3", "", "Read Row", ",", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caReadRow"));
		assertEquals("Jones", task("caReadRow::Column1"));
		assertEquals("7", task("caReadRow::Column2"));
	}

	@Test
	public void csvWriteCellAndRow() throws Exception {
		File csv = write("ca-write.csv", "id,state", "1,new", "2,new");
		VariableUtilities.setDynamicVariable("caWrite::state", "done");
		store("TaskTypes.CSV_WRITE", "caWriteCell", csv.getPath(), "3", "2", "Write Cell", ",", "\"", "\\", "0", "true", "false",
				"$%caWrite::state%$");
		assertEquals(0, run("caWriteCell"));
		store("TaskTypes.CSV_WRITE", "caWriteRow", csv.getPath(), "2", "", "Write Row", ",", "\"", "\\", "0", "true", "false",
				"1,\"held, waiting\"");
		assertEquals(0, run("caWriteRow"));
		CSVApi api = new CSVApi(csv);
		assertEquals("done", api.getValueAt(3, 2));
		assertEquals("held, waiting", api.getValueAt(2, 2));
		assertEquals("id", api.getValueAt(1, 1));
		assertEquals(3, api.getRowCount());
	}

	@Test
	public void csvWriteCellInShortRowKeepsLaterRows() throws Exception {
		File csv = write("ca-short.csv", "a,b,c", "d", "e,f,g");
		store("TaskTypes.CSV_WRITE", "caShort", csv.getPath(), "2", "3", "Write Cell", ",", "\"", "\\", "0", "true", "false", "x");
		run("caShort");
		assertEquals(Arrays.asList("a,b,c", "d", "e,f,g"), Files.readAllLines(csv.toPath()));
	}

	@Test
	public void csvWriteWithSkippedHeaderKeepsHeader() throws Exception {
		File csv = write("ca-header.csv", "# orders", "1,new", "2,new");
		store("TaskTypes.CSV_WRITE", "caHeader", csv.getPath(), "2", "2", "Write Cell", ",", "\"", "\\", "1", "true", "false", "done");
		assertEquals(0, run("caHeader"));
		assertEquals(Arrays.asList("# orders", "\"1\",\"new\"", "\"2\",\"done\""), Files.readAllLines(csv.toPath()));
	}

	@Test
	public void filenamesToArrayReadAndBack() throws Exception {
		VariableUtilities.setDynamicVariable("caFiles::list", "#/tmp/a.txt^#/tmp/b,x.txt^#/tmp/c.txt");
		new File(Paths.VARIABLES_FOLDER, "ARRAY--caFiles--list").delete();
		store("TaskTypes.FILENAMES_TO_ARRAY", "caToArray", "caFiles::list", "ARRAY--caFiles--list", ";", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caToArray"));
		assertEquals("3", task("caToArray::TotalRows"));

		store("TaskTypes.ARRAY_READ", "caArrRead", "ARRAY--caFiles--list", "2", "1", "Read Cell", ";", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caArrRead"));
		assertEquals("/tmp/b,x.txt", task("caArrRead::CurrentCellValue"));
		store("TaskTypes.ARRAY_READ", "caArrRow", "ARRAY--caFiles--list", "3", "", "Read Row", ";", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caArrRow"));
		assertEquals("/tmp/c.txt", task("caArrRow::Column1"));

		store("TaskTypes.ARRAY_TO_FILENAMES", "caToNames", "ARRAY--caFiles--list", "caFiles::back", "1", ";", "\"", "\\", "0", "true", "false");
		assertEquals(0, run("caToNames"));
		assertEquals("#/tmp/a.txt^#/tmp/b,x.txt^#/tmp/c.txt", task("caFiles::back"));
	}

	@Test
	public void arrayToFilenamesWithoutSkipCountTakesAllRows() throws Exception {
		Files.write(new File(Paths.VARIABLES_FOLDER, "ARRAY--caNoSkip--list").toPath(), Arrays.asList("a.txt", "b.txt"));
		store("TaskTypes.ARRAY_TO_FILENAMES", "caNoSkip", "ARRAY--caNoSkip--list", "caNoSkip::names", "1", ",", "\"", "\\", "", "true", "false");
		assertEquals(0, run("caNoSkip"));
		assertEquals("#a.txt^#b.txt", task("caNoSkip::names"));
	}

	@Test
	public void arrayLoopRunsTaskForEachCell() throws Exception {
		Files.write(new File(Paths.VARIABLES_FOLDER, "ARRAY--caLoop--grid").toPath(), Arrays.asList("a,b", "c,d"));
		File out = new File("ca-arrloop-out.txt").getAbsoluteFile();
		out.delete();
		out.createNewFile();
		store("TaskTypes.VARIABLES_OUTPUT", "caArrOut", "$%caArrLoop::CurrentRow%$$%caArrLoop::CurrentColumn%$$%caArrLoop::CurrentCellValue%$",
				out.getPath(), "VariablesOutputTask.APPEND_END", "", "false", "false", "line", "line");
		store("TaskTypes.ARRAY_LOOP", "caArrLoop", "ARRAY--caLoop--grid", "caArrOut", "Loop By Cell", ",", "\"", "\\", "0", "true", "false", "0");
		assertEquals(0, run("caArrLoop"));
		assertEquals(Arrays.asList("11a", "12b", "21c", "22d"), Files.readAllLines(out.toPath()));
	}

	/** Separators, quotes and escapes as the CSV tasks pass them to the CSV files. */
	@Test
	public void csvQuotingAndSeparatorRules() throws Exception {
		File csv = write("ca-rules.csv", "k;v", "'a;b';x", "c;'it\\'s'");
		CSVApi api = new CSVApi(csv);
		api.setSeperatorCharacter(';');
		api.setQuoteCharacter('\'');
		assertEquals(3, api.getRowCount());
		assertEquals(2, api.getColumnCount());
		assertEquals("a;b", api.getValueAt(2, 1));
		assertEquals("it's", api.getValueAt(3, 2));

		store("TaskTypes.CSV_WRITE", "caRulesWrite", csv.getPath(), "1", "2", "Write Cell", ";", "'", "\\", "0", "true", "false", "value");
		assertEquals(0, run("caRulesWrite"));
		assertEquals("value", api.getValueAt(1, 2));
		assertEquals("a;b", api.getValueAt(2, 1));
		store("TaskTypes.CSV_READ", "caRulesRow", csv.getPath(), "2", "", "Read Row", ";", "'", "\\", "0", "true", "false");
		assertEquals(0, run("caRulesRow"));
		assertEquals("a;b", task("caRulesRow::Column1"));
		assertEquals("x", task("caRulesRow::Column2"));
		assertEquals("'a;b';'x'", task("caRulesRow::CurrentRowString"));
		api.AddRow(new String[] {"d", "it's"});
		assertEquals("it's", api.getValueAt(4, 2));
	}

	private static File write(String name, String... lines) throws Exception {
		File f = new File(name).getAbsoluteFile();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	private static String task(String key) {
		return GetVariables.getTaskVariableValue(key);
	}
}
