package com.galbelor.engine.mods.database;

import static org.junit.Assert.assertEquals;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;
import static com.galbelor.testing.WorkFiles.read;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database select and stored procedure jobs: each task is stored the way its wizard stores it
 * and run by title through RunTask against an H2 database over JDBC; the result file is checked.
 */
public class DatabaseJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String url;

	@Before
	public void createDatabase() throws Exception {
		url = "jdbc:h2:" + new File(tmp.getRoot(), "shop").getAbsolutePath();
		try (Connection c = DriverManager.getConnection(url, "sa", "pw"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ITEMS(NAME VARCHAR(20), PRICE INT)");
			s.execute("INSERT INTO ITEMS VALUES ('tea', 3), ('coffee', 4), ('water', 1)");
			s.execute("CREATE ALIAS ITEMS_ABOVE FOR \"" + DatabaseJobsTest.class.getName() + ".itemsAbove\"");
		}
	}

	/** The stored procedure: the items dearer than the given price. */
	public static ResultSet itemsAbove(Connection c, int price) throws Exception {
		PreparedStatement ps = c.prepareStatement("SELECT NAME, PRICE FROM ITEMS WHERE PRICE > ? ORDER BY NAME");
		ps.setInt(1, price);
		return ps.executeQuery();
	}

	@Test
	public void selectWritesTheRowsAndTellsWhenTheyChanged() throws Exception {
		File dir = tmp.newFolder("out");
		String title = storeUnique("TaskTypes.DATABASE_SELECT", "Select",
				"SELECT NAME, PRICE FROM ITEMS WHERE PRICE > 1 ORDER BY NAME", dir.getPath(), "items.txt",
				"AppendFilenameCode.APPEND_NONE", "org.h2.Driver", url, "true", "sa", "pw", ",");

		assertEquals(0, new RunTask().runTaskWait(title));
		File out = new File(dir, "items.txt");
		assertEquals("coffee,4" + Paths.line + "tea,3" + Paths.line, read(out));
		assertEquals("2", var(title, "Rows"));

		// the same rows again: 0; other rows: -100, and the file is replaced
		assertEquals(0, new RunTask().runTaskWait(title));
		try (Connection c = DriverManager.getConnection(url, "sa", "pw"); Statement s = c.createStatement()) {
			s.execute("UPDATE ITEMS SET PRICE = 5 WHERE NAME = 'tea'");
		}
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertEquals("coffee,4" + Paths.line + "tea,5" + Paths.line, read(out));

		// wrong password: no connection
		String denied = storeUnique("TaskTypes.DATABASE_SELECT", "SelectDenied", "SELECT NAME FROM ITEMS", dir.getPath(),
				"denied.txt", "AppendFilenameCode.APPEND_NONE", "org.h2.Driver", url, "true", "sa", "wrong", "");
		assertEquals(1, new RunTask().runTaskWait(denied));
	}

	@Test
	public void failedSelectKeepsTheEarlierResultFile() throws Exception {
		File dir = tmp.newFolder("out");
		Files.write(new File(dir, "items.txt").toPath(), "coffee,4\n".getBytes());
		String title = storeUnique("TaskTypes.DATABASE_SELECT", "SelectBad", "SELECT NAME FROM NO_SUCH_TABLE", dir.getPath(),
				"items.txt", "AppendFilenameCode.APPEND_NONE", "org.h2.Driver", url, "true", "sa", "pw", ",");
		assertEquals(2, new RunTask().runTaskWait(title));
		assertEquals("coffee,4\n", read(new File(dir, "items.txt")));
	}

	@Test
	public void storedProcedureIsCalledWithTheParametersAndItsRowsWritten() throws Exception {
		File dir = tmp.newFolder("out");
		String title = storeUnique("TaskTypes.DATABASE_STORED_PROCEDURE", "Procedure", "ITEMS_ABOVE", dir.getPath(), "",
				"AppendFilenameCode.APPEND_NONE", "org.h2.Driver", url, "true", "sa", "pw", "2", "");

		assertEquals(0, new RunTask().runTaskWait(title));
		// no file name: the task title names the file; no separator: a tab
		assertEquals("coffee\t4" + Paths.line + "tea\t3" + Paths.line, read(new File(dir, title)));
		assertEquals("2", var(title, "Rows"));
	}
}
