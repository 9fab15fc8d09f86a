package com.galbelor.engine.mods.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ping, telnet, advanced telnet and remote task jobs: each task is stored the way its wizard
 * stores it and run by title through RunTask against a server on 127.0.0.1 (a socket, a small
 * telnet server, a second engine).
 */
public class NetJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ServerSocket server;
	private Process otherEngine;
	/** the lines the telnet server received */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	@After
	public void stop() throws Exception {
		if (server != null) server.close();
		if (otherEngine != null) {
			otherEngine.destroy();
			if (!otherEngine.waitFor(10, TimeUnit.SECONDS)) otherEngine.destroyForcibly();
		}
	}

	@Test
	public void pingReportsUpDownAndSkipsARunWithinFiveSeconds() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String port = Integer.toString(server.getLocalPort());
		String up = storeUnique("TaskTypes.PING", "PingUp", "127.0.0.1", port);

		assertEquals(0, new RunTask().runTaskWait(up));
		assertEquals("Connected", var(up, "LastResult"));
		assertEquals("1", var(up, "UpCount"));
		// a second run within 5 seconds of the last one does not ping
		assertEquals(5, new RunTask().runTaskWait(up));
		assertEquals("1", var(up, "TestCount"));

		server.close();
		String down = storeUnique("TaskTypes.PING", "PingDown", "127.0.0.1", port);
		assertEquals(1, new RunTask().runTaskWait(down));
		assertEquals("No Connection", var(down, "LastResult"));
		assertEquals("0.0", var(down, "UpPercent"));
	}

	/** A small telnet server: a banner, then for each line "OK line"; or a login, then a $ prompt. */
	private int startTelnetServer(final boolean login) throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.setSoTimeout(20000);
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				if (login) {
					write(out, "login: ");
					String user = readLine(in);
					write(out, "Password: ");
					String pass = readLine(in);
					received.add(user + "/" + pass);
					if (!user.equals("tester") || !pass.equals("secret")) {
						write(out, "Login incorrect\r\n");
						return;
					}
					write(out, "Welcome\r\n$ ");
				} else {
					write(out, "Test telnet server\r\n");
				}
				String line;
				while ((line = readLine(in)) != null) {
					received.add(line);
					write(out, login ? "result of " + line + "\r\n$ " : "OK " + line + "\r\n");
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	private static void write(OutputStream out, String s) throws Exception {
		out.write(s.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** One line, without the telnet commands (IAC sequences) and the CR, LF and NUL bytes. */
	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == 255) {
				int cmd = in.read();
				if (cmd >= 251 && cmd <= 254) in.read();
				continue;
			}
			if (b == '\n') return line.toString("US-ASCII");
			if (b != '\r' && b != 0) line.write(b);
		}
		return line.size() > 0 ? line.toString("US-ASCII") : null;
	}

	private void awaitReceived(int lines) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (received.size() < lines && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	@Test
	public void telnetSendsEachCommandAndKeepsTheReplies() throws Exception {
		int port = startTelnetServer(false);
		// the telnet wizard stores the command lines joined with *EOL*
		String title = storeUnique("TaskTypes.TELNET", "Telnet", "127.0.0.1", Integer.toString(port), "1",
				"status*EOL*uptime");

		assertEquals(0, new RunTask().runTaskWait(title));
		awaitReceived(2);
		assertEquals("[status, uptime]", received.toString());
		assertEquals("Test telnet server\r\n", var(title, "Response1"));
		assertEquals("OK status\r\n", var(title, "Response2"));
	}

	@Test
	public void advancedTelnetLogsInThenRunsTheCommandsAtThePrompt() throws Exception {
		int port = startTelnetServer(true);
		String title = storeUnique("TaskTypes.TELNET_ADVANCED", "TelnetAdv", "127.0.0.1", Integer.toString(port), "tester",
				"secret", "10", ":", "1", "1", "$", "10", "ls*EOL*exit*EOL*");

		assertEquals(0, new RunTask().runTaskWait(title));
		awaitReceived(3);
		assertEquals("[tester/secret, ls, exit]", received.toString());
		assertEquals("login: ", var(title, "Response1"));
		assertEquals("Password: ", var(title, "Response2"));
		assertEquals("result of ls\r\n$ ", var(title, "Response4"));
	}

	@Test(timeout = 60000)
	public void remoteTaskRunsATaskOfAnotherEngine() throws Exception {
		// the other engine: its own program folder, its server on a free port in the engine's range
		File other = tmp.newFolder("otherEngine");
		int port = 0;
		Random random = new Random();
		for (int i = 0; i < 100 && port == 0; i++) {
			int candidate = 1100 + random.nextInt(1900);
			try (ServerSocket s = new ServerSocket(candidate)) {
				port = candidate;
			} catch (Exception inUse) {
				// try another
			}
		}
		Properties settings = new Properties();
		settings.setProperty("ENGINE_PORT", Integer.toString(port));
		try (FileOutputStream out = new FileOutputStream(new File(other, "engineSettings.jsd"))) {
			settings.store(out, null);
		}
		File made = new File(tmp.getRoot(), "madeByOtherEngine");
		String remoteTitle = "MakeDir" + System.nanoTime();
		Properties task = new Properties();
		task.setProperty("Task.TASK_TYPE", "TaskTypes.DIRECTORY_MAKE");
		task.setProperty("Task.TASK_TITLE", remoteTitle);
		task.setProperty(Task.PARAMETERS[0], remoteTitle);
		task.setProperty(Task.PARAMETERS[1], made.getAbsolutePath());
		new File(other, "data" + File.separator + "tasks").mkdirs();
		WriteData.writeTaskData(new File(other, "data" + File.separator + "tasks" + File.separator + remoteTitle).getPath(),
				task);

		otherEngine = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Djava.awt.headless=true", "com.galbelor.engine.Engine")
						.directory(other).redirectErrorStream(true).redirectOutput(new File(other, "engine.out"))
						.start();
		long end = System.currentTimeMillis() + 30000;
		boolean up = false;
		while (!up && System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				PrintStream ps = new PrintStream(s.getOutputStream());
				ps.println("***^CONFIRM_RUNNING");
				ps.flush();
				up = "OK".equals(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			} catch (Exception notYet) {
				Thread.sleep(200);
			}
		}
		assertTrue("the other engine did not start", up);

		String title = storeUnique("TaskTypes.REMOTE_TASK", "Remote", "127.0.0.1", Integer.toString(port), remoteTitle,
				"1", "");

		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(made.isDirectory());
	}
}
