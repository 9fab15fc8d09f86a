/*
 * Downloads one URL into a local file as a thread-run task, configured by a string array that
 * readData copies into fields before webTask sets up the proxy, opens the connection and streams
 * the body. Response headers are published as dynamic variables prefixed with the task title, and
 * optional date, local-timestamp or remote-timestamp checks can skip the download with exit code
 * 0. The remote-timestamp mode keeps the last seen Last-Modified value per URL in the URL monitor
 * data store, and each finished download is recorded as title=filename in a list file in the
 * settings folder. The default Authenticator and the proxy system properties are JVM-wide, so all
 * tasks in the process share them, while the static accessors read and write a separate HTTP proxy
 * settings file.
 */
package com.galbelor.engine.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance runs one download; start() runs webTask on its own thread and the outcome is left
 * in exitCode.
 */
public class WebTask extends Thread {

  /**
   * Download-option value that neither timestamp check compares against, so with it the body is
   * always fetched.
   */
  public static final String DOWNLOAD_ALWAYS = "WebTask.DOWNLOAD_ALWAYS";

  /**
   * Download only when the URL's Last-Modified is newer than the value stored for it in the URL
   * monitor data, which is then updated.
   */
  public static final String DOWNLOAD_REMOTE_TIMESTAMP =
      "WebTask.DOWNLOAD_REMOTE_TIMESTAMP";

  /**
   * Download only when the local target file is missing or older than the remote Last-Modified.
   */
  public static final String DOWNLOAD_LOCAL_TIMESTAMP =
      "WebTask.DOWNLOAD_LOCAL_TIMESTAMP";

  /**
   * Keys in the HTTP proxy settings file used by the static accessors below.
   */
  private static final String PROXY_PASS_KEY = "WebTask.PROXY_PASS";

  private static final String PROXY_USER_KEY = "WebTask.PROXY_USER";

  private static final String PROXY_PORT_KEY = "WebTask.PROXY_PORT";

  private static final String PROXY_HOST_KEY = "WebTask.PROXY_HOST";

  private static final String PROXY_ENABLED_KEY = "WebTask.PROXY_ENABLED";

  private static final String propFileHeader = "PROXY_SETTINGS";

  /**
   * 0 on success or on a deliberate skip, 1 when the download throws, 100 when readData cannot
   * read par.
   */
  public int exitCode;

  InputStream in = null;

  OutputStream out = null;

  String taskTitle;

  String header;

  String filename;

  String dir;

  String urlname = "";

  /**
   * Name=value pairs joined by &, sent as request headers.
   */
  String parameters;

  /**
   * Compared as a string, so only the exact text "true" turns the proxy properties on.
   */
  String enableproxy = "false";

  String server = "";

  String port = "";

  /**
   * Handed out by WebTaskAuth on any authentication challenge; password also fills a $password$
   * placeholder in the URL.
   */
  String username = "";

  String password = "";

  String line;

  String downloadImages = "false";

  String fileDateCrit1;

  String fileDateCrit2;

  String fileDateValue;

  String maintainTimestamp;

  /**
   * One of the DOWNLOAD_* values, taken from par[17].
   */
  String downloadOption;

  File taskLogFile;

  /**
   * When true, the Last-Modified date must pass UtilityMethods.acceptDate before anything is
   * downloaded.
   */
  boolean fileDateCheck = false;

  String[] par;

  public void run() {
    // The result is also kept in exitCode, which is how a thread's caller sees it.
    webTask(par);
  }

  public WebTask(String[] par) {
    this.par = par;
  }

  int webTask(String[] par) {
    try {
      // Reset per-run state so a repeated call does not reuse flags or paths from an earlier run.
      exitCode = 0;
      enableproxy = "false";
      downloadImages = "false";
      filename = "";
      dir = "";
      String taskType = "TaskTypes.WEB";
      taskTitle = par[0];
      header = Messages.getString(taskType) + " - " + taskTitle + " - ";
      // Per-task log named after the title; each outcome message goes both here and to Log.out.
      taskLogFile =
          new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
      // readData has already set exitCode to 100, so that code is returned without touching the
      // network.
      if (!readData(par)) return exitCode;

      // Replaces the process-wide default Authenticator, so any connection in the JVM gets the
      // credentials of whichever task set it last.
      Authenticator.setDefault(new WebTaskAuth(this));
      if (enableproxy.equals("true")) {
        // The http prefix also matches https URLs, but only the http.* properties are set here.
        if (urlname.startsWith("http")) {
          System.getProperties().put("proxySet", enableproxy);
          System.getProperties().put("http.proxyHost", server);
          System.getProperties().put("http.proxyPort", port);
        }
        if (urlname.startsWith("ftp")) {
          System.getProperties().put("ftpProxySet", enableproxy);
          System.getProperties().put("ftp.proxyHost", server);
          System.getProperties().put("ftp.proxyPort", port);
        }
      } else {
        // With the proxy off, host properties left by an earlier proxied task in the same JVM are
        // removed.
        if (urlname.startsWith("http")) {
          System.getProperties().remove("http.proxyHost");
          System.getProperties().remove("https.proxyHost");
        }
        if (urlname.startsWith("ftp")) {
          System.getProperties().remove("ftp.proxyHost");
        }
      }

      // The URL may carry a $password$ placeholder; log the original form
      // so the real password never shows up in messages.
      boolean hideUrl = false;
      String hiddenUrl = urlname;
      if (urlname.indexOf("$password$") > -1) {
        hideUrl = true;
        urlname = UtilityMethods.replaceString(urlname, "$password$", password);
      }

      String urlnameLC = urlname.toLowerCase();
      if (urlnameLC.startsWith("https")) {
        String warn =
            "WARNING:: https requires additional SSL files available from our download page";
        Log.log(Log.out, warn);
        new SetSecurity(enableproxy, server, port).getSF();
      }

      URL url = new URL(urlname);
      URLConnection connection = url.openConnection();
      // Each &-separated pair becomes a request header; a pair that does not split into exactly
      // two tokens on '=', such as a= or a=b=c, is skipped. These must be set before
      // getContentLength below connects, since request properties cannot change after connecting.
      if (parameters.length() > 0) {
        StringTokenizer st = new StringTokenizer(parameters, "&");
        connection.setDoOutput(true);
        while (st.hasMoreTokens()) {
          StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
          if (st1.countTokens() == 2) {
            String parameter = st1.nextToken();
            String value = st1.nextToken();
            connection.setRequestProperty(parameter, value);
          }
        }
      }

      // getContentLength gives -1 and the date getters give 0 when the server omits that header;
      // the values are published as they are.
      int fileSize = connection.getContentLength();
      String contentType = connection.getContentType();
      String contentEncoding = connection.getContentEncoding();
      long lastModifiedHeader = connection.getLastModified();
      long dateHeader = connection.getDate();
      long expirationHeader = connection.getExpiration();

      VariableUtilities.setDynamicVariable(taskTitle + "::FileSize",
          Integer.toString(fileSize));
      if (contentType != null) VariableUtilities.setDynamicVariable(taskTitle
          + "::ContentType", contentType);
      if (contentEncoding != null)
        VariableUtilities.setDynamicVariable(taskTitle + "::ContentEncoding",
            contentEncoding);
      VariableUtilities.setDynamicVariable(taskTitle + "::LastModifiedHeader",
          Long.toString(lastModifiedHeader));
      VariableUtilities.setDynamicVariable(taskTitle + "::DateHeader", Long
          .toString(dateHeader));
      VariableUtilities.setDynamicVariable(taskTitle + "::ExpirationHeader",
          Long.toString(expirationHeader));
      // Starts at 0 so a skipped or failed run leaves 0; it becomes 1 only after the file is
      // written.
      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDownloaded",
          "0");

      if (fileDateCheck) {
        // A missing Last-Modified arrives as 0 and is judged as the epoch date.
        Date modified = new Date(lastModifiedHeader);
        if (!UtilityMethods.acceptDate(modified, fileDateCrit1, fileDateValue,
            fileDateCrit2)) {
          String msg = Messages.getString("WebTask.filNotDowMsg");
          Log.log(Log.out, msg);
          Log.log(taskLogFile, msg);
          return 0;
        }
      }

      // Example: a local file modified at 5000 ms against a header of 4000 ms makes downloadLocal
      // return false, and the task ends with exit code 0.
      if (downloadOption.equals(DOWNLOAD_LOCAL_TIMESTAMP))
        if (!downloadLocal(filename, lastModifiedHeader)) {
          String msg =
              Messages.getString("WebTask.locTimMsg") + url.toString();
          Log.log(Log.out, msg);
          Log.log(taskLogFile, msg);
          return 0;
        }

      // Example: a stored time of 5000 against a header of 5000 is not newer, so the task logs and
      // returns 0.
      if (downloadOption.equals(DOWNLOAD_REMOTE_TIMESTAMP))
        if (!remoteNewer(url, lastModifiedHeader)) {
          String msg = Messages.getString("WebTask.remTimMsg") + url.toString();
          Log.log(Log.out, msg);
          Log.log(taskLogFile, msg);
          return 0;
        }

      in = connection.getInputStream();
      out = new FileOutputStream(filename);

      // 1,000,000-byte buffer; totalbytes is the count logged and stored as TotalBytes.
      byte[] buffer = new byte[1000000];
      int totalbytes = 0;
      int bytes_read;
      while ((bytes_read = in.read(buffer)) != -1) {
        totalbytes += bytes_read;
        out.write(buffer, 0, bytes_read);
      }
      out.close();
      in.close();
      // The new Last-Modified is stored only after a complete write, so an interrupted download is
      // tried again on the next run.
      if (downloadOption.equals(DOWNLOAD_REMOTE_TIMESTAMP))
        downloadArchive(url, lastModifiedHeader);
      String msg = "";

      // Copies the remote Last-Modified onto the file; failure only adds a line to the message.
      if (maintainTimestamp.equals("true")) {
        File f = new File(filename);
        if (!f.setLastModified(lastModifiedHeader))
          msg =
              msg + Messages.getString("WebTask.faiResTimErrMsg") + filename
                  + Paths.line;
      }

      if (hideUrl) {
        msg += Messages.getString("WebTask.finDowMsg") + hiddenUrl + Paths.line;
      } else {
        msg += Messages.getString("WebTask.finDowMsg") + urlname + Paths.line;
      }
      // Record this task's final path in the download list.
      webDownloadList(taskTitle, filename);

      msg += Messages.getString("WebTask.dowFilMsg") + " = " + filename;
      msg += Paths.line + Messages.getString("WebTask.dowFilSizMsg") + " = "
          + Integer.toString(totalbytes);
      Log.log(Log.out, msg);
      Log.log(taskLogFile, msg);

      VariableUtilities.setDynamicVariable(taskTitle + "::FilesDownloaded", "1");
      VariableUtilities.setDynamicVariable(taskTitle + "::TotalBytes", Integer
          .toString(totalbytes));

      // Fetches the page's images into dir using the resolved URL, after the page itself is saved.
      if (downloadImages.equals("true")) {
        DownloadImages.downloadImages(urlname, dir);
      }
    } catch (Exception err) {
      Log.debug(err);
      // Any failure from connecting through the image download ends here with exit code 1.
      exitCode = 1;
      String error = header + err.getLocalizedMessage();
      Log.log(Log.out, error);
      Log.log(taskLogFile, error);
    }
    return exitCode;
  }

  /**
   * Copies par[1] to par[17] into fields, expanding variables in the URL, folder, filename and
   * append code; any exception, such as a par with fewer than 18 entries, gives exitCode 100 and
   * false.
   */
  boolean readData(String[] par) {
    try {
      urlname = GetVariables.parseVariables(par[1].trim());
      dir = GetVariables.parseVariables(par[2].trim());
      filename = GetVariables.parseVariables(par[3].trim());
      // Example: title News with an empty filename gives News.htm before the append code and
      // folder are applied.
      if (filename.equals("")) filename = taskTitle + ".htm";

      String append = GetVariables.parseVariables(par[4]);
      filename = AppendFilenameCode.appendToFilename(filename, append);

      // From here filename is the full path used by every later step.
      filename = dir + File.separator + filename;
      enableproxy = par[5];
      server = par[6];
      port = par[7];
      username = par[8];
      password = par[9];
      // Passwords with a *** prefix are decoded; others are used as given.
      if (password.startsWith("***"))
        password = PasswordEncDec.decodePassword(password);
      downloadImages = par[10];
      parameters = par[11];
      if (par[12].equals("true"))
        fileDateCheck = true;
      else
        fileDateCheck = false;
      fileDateCrit1 = par[13];
      fileDateValue = par[14];
      fileDateCrit2 = par[15];
      maintainTimestamp = par[16];
      downloadOption = par[17];

      return true;
    } catch (Exception e) {
      Log.debug(e);
      exitCode = 100;
      String error = header + e.getLocalizedMessage();
      Log.log(Log.out, error);
      Log.log(taskLogFile, error);
      return false;
    }
  }

  /**
   * Keeps one title=filename line per task in webDownloadList.jsd, creating the file if absent.
   * Each line whose text before the first '=' equals the title is rewritten, and if none matches a
   * line is appended; the whole file is then deleted and rewritten. An empty line makes nextToken
   * throw, which is caught before the delete and leaves the file as it was.
   */
  public static void webDownloadList(String taskTitle, String filename) {
    try {
      String listFile =
          Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd";
      File f = new File(listFile);
      if (!f.exists()) f.createNewFile();
      BufferedReader br = new BufferedReader(new FileReader(listFile));
      ArrayList list = new ArrayList();
      String line;
      while ((line = br.readLine()) != null)
        list.add(line);
      br.close();
      boolean found = false;
      for (int i = 0; i < list.size(); i++) {
        StringTokenizer st = new StringTokenizer(list.get(i).toString(), "=");
        if (taskTitle.equals(st.nextToken()))
        {
          found = true;
          list.set(i, taskTitle + "=" + filename);
        }
      }
      if (!found)
        list.add(taskTitle + "=" + filename);
      if (f.exists()) f.delete();
      f.createNewFile();
      BufferedWriter bw = new BufferedWriter(new FileWriter(listFile));
      for (int i = 0; i < list.size(); i++) {
        bw.write(list.get(i).toString());
        bw.newLine();
      }
      bw.close();
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Stores lastModifiedHeader under the UTF-8 URL-encoded URL only when no entry exists or the
   * stored value is older, returning false when it leaves the entry alone; errors are logged and
   * reported as true. The static synchronized methods share the class lock, so their load and save
   * steps do not interleave.
   */
  public synchronized static boolean downloadArchive(URL url,
      long lastModifiedHeader) {
    try {
      Properties prop =
          UtilityMethods.loadProperties(UrlMonitorTask.urlsMonitorData);
      String s = (String)prop.get((URLEncoder.encode(url.toString(), "UTF-8")));
      long archiveDate = 0;
      if (s != null) archiveDate = Long.parseLong(s);
      if (s != null) {
        if (archiveDate >= lastModifiedHeader) return false;
      }
      prop.put(URLEncoder.encode(url.toString(), "UTF-8"), Long
          .toString(lastModifiedHeader));
      UtilityMethods.saveProperties(prop, UrlMonitorTask.urlsMonitorData,
          "Url Monitor Data");
      return true;
    } catch (Exception e) {
      Log.debug(e);
      return true;
    }
  }

  /**
   * Same key as downloadArchive; true when no entry exists or the stored time is older, e.g.
   * stored 4000 and header 5000 gives true. Read errors also count as newer, so the download goes
   * ahead.
   */
  synchronized static boolean remoteNewer(URL url,
      long lastModifiedHeader) {
    try {
      Properties prop =
          UtilityMethods.loadProperties(UrlMonitorTask.urlsMonitorData);
      String s = (String)prop.get((URLEncoder.encode(url.toString(), "UTF-8")));
      return s == null || Long.parseLong(s) < lastModifiedHeader;
    } catch (Exception e) {
      Log.debug(e);
      return true;
    }
  }

  /**
   * False only when filename is an existing regular file modified at or after lastModifiedHeader;
   * a missing file, a directory or an error allows the download.
   */
  public synchronized static boolean downloadLocal(String filename,
      long lastModifiedHeader) {
    try {
      File local = new File(filename);
      if (local.isFile()) {
        long locModified = local.lastModified();
        if (locModified >= lastModifiedHeader) return false;
      }
      return true;
    } catch (Exception e) {
      Log.debug(e);
      return true;
    }
  }

  /**
   * Each accessor reloads the proxy settings file, and each setter rewrites it with one key
   * changed. Any value other than true, in any case, reads as false.
   */
  public static boolean isHttpProxyEnabled() {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    return new Boolean(props.getProperty(PROXY_ENABLED_KEY, "false"))
        .booleanValue();
  }

  public static void setHttpProxyEnabled(boolean httpProxyEnable) {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    props.put(PROXY_ENABLED_KEY, new Boolean(httpProxyEnable).toString());
    UtilityMethods.saveProperties(props, Paths.HTTP_PROXY_SETTINGS_FILEPATH,
        propFileHeader);
  }

  public static String getHttpProxyPassword() {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    return props.getProperty(PROXY_PASS_KEY, "");
  }

  public static void setHttpProxyPassword(String httpProxyPassword) {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    props.put(PROXY_PASS_KEY, httpProxyPassword);
    UtilityMethods.saveProperties(props, Paths.HTTP_PROXY_SETTINGS_FILEPATH,
        propFileHeader);
  }

  public static int getHttpProxyPort() {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    // Defaults to 80; a non-numeric stored value makes parseInt throw NumberFormatException.
    return Integer.parseInt(props.getProperty(PROXY_PORT_KEY, "80"));
  }

  public static void setHttpProxyPort(int httpProxyPort) {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    props.put(PROXY_PORT_KEY, Integer.toString(httpProxyPort));
    UtilityMethods.saveProperties(props, Paths.HTTP_PROXY_SETTINGS_FILEPATH,
        propFileHeader);
  }

  public static String getHttpProxyHost() {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    return props.getProperty(PROXY_HOST_KEY, "");
  }

  public static void setHttpProxyHost(String httpProxyHost) {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    // Null becomes an empty string, matching the getter default, since Properties cannot hold a
    // null value.
    props.put(PROXY_HOST_KEY, httpProxyHost == null ? "" : httpProxyHost);
    UtilityMethods.saveProperties(props, Paths.HTTP_PROXY_SETTINGS_FILEPATH,
        propFileHeader);
  }

  public static String getHttpProxyUsername() {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    return props.getProperty(PROXY_USER_KEY, "");
  }

  public static void setHttpProxyUsername(String httpProxyUsername) {
    Properties props =
        UtilityMethods.loadProperties(Paths.HTTP_PROXY_SETTINGS_FILEPATH);

    props.put(PROXY_USER_KEY, httpProxyUsername == null ? "" : httpProxyUsername);
    UtilityMethods.saveProperties(props, Paths.HTTP_PROXY_SETTINGS_FILEPATH,
        propFileHeader);
  }
}
