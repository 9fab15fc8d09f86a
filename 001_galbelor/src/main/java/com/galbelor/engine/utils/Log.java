/*
 * Writes timestamped entries to three append-only text files (output, activity and debug) under
 * the logs folder and keeps them bounded in size. initialize creates the files, can point two or
 * three of the file references at one file according to stored combine settings, and caches the
 * layout and size settings. log and debug then append entries; when a file grows past the size
 * limit, trimAndRotateLog moves its older lines into a chain of four numbered backups through
 * rotateLogs. A failed write is retried once through a path that skips trimming. Every setting is
 * a key in a properties file that each getter rereads and each setter rewrites.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * <p>Title: Log.java</p>
 * <p>Description: Provides methods for logging activity and output.</p>
 *
 */
public class Log {

  // Pointers to the Log files
  public static File out          = new File(Paths.LOGS_FOLDER + File.separator  + "outputLog.jsd");
  /**
   * These defaults hold only until initialize runs, because initialize rebuilds all three and may
   * then alias them, so files passed to setAct, setDebug or setOut before it are replaced.
   */
  public static File act          = new File(Paths.LOGS_FOLDER + File.separator  + "activityLog.jsd");
  public static File debug        = new File(Paths.LOGS_FOLDER + File.separator  + "debugLog.jsd");

  /**
   * Keys in the log settings properties file; each get/set pair below reads or writes one of them.
   */
  private static String FONT_KEY               = "Log.FONT";
  private static String MAX_LOG_SIZE_KEY       = "Log.MAX_LOG_SIZE";
  private static String TRIM_LOG_SIZE_KEY      = "Log.TRIM_LOG_SIZE";
  private static String FONT_SIZE_KEY          = "Log.FONT_SIZE";
  private static String REFRESH_LOG_TIME_KEY   = "Log.REFRESH_LOG_TIME";
  private static String INSERT_LINE_KEY        = "Log.INSERT_LINE";
  private static String SAME_LINE_KEY          = "Log.SAME_LINE";
  private static String COMBINE_OUT_ACT_KEY    = "Log.COMBINE_OUT_ACT";
  private static String COMBINE_OUT_ERR_KEY    = "Log.COMBINE_OUT_ERR";
  private static String COMBINE_ACT_ERR_KEY    = "Log.COMBINE_ACT_ERR";
  private static String COMBINE_ALL_KEY        = "Log.COMBINE_ALL";
  private static String DEL_TASK_LOG_KEY       = "Log.DEL_TASK_LOG";
  private static String EMAIL_DEBUG_KEY        = "Log.EMAIL_DEBUG";
  private static String DIR_LIST_DEBUG_KEY     = "Log.DIR_LIST_DEBUG";
  private static String SYNC_DEBUG_KEY         = "Log.SYNC_DEBUG";
  private static String VAR_DEBUG_KEY          = "Log.VAR_DEBUG";
  private static String SCHED_DEBUG_KEY        = "Log.SCHED_DEBUG";

  	
  /**
   * Copies of the INSERT_LINE and SAME_LINE settings, refreshed by initialize; log and log2 read
   * these fields rather than the file, so setter changes take effect only after initialize runs
   * again.
   */
  private static boolean insertLine        = false;
  private static boolean sameLine          = true;
  /**
   * The value -1 means not loaded yet; getTrimLogSize fills it from the settings file on first
   * use.
   */
  private static int trimLogSize   = -1;
  /**
   * Last message written to out or act, compared only when consolidate is true so that an
   * immediate repeat is dropped.
   */
  private static String lastMessage = "";
  /**
   * Set by initialize when any combine setting makes two of the log references the same file.
   */
  private static boolean consolidate = false;

  private static String propFileHeader = "LOG_SETTINGS";
  /**
   * Byte limit past which log and debug trim a file; -1 means not loaded yet, see getMaxLogSize.
   */
  private static int maxLogSize = -1;
  
  /*********************************************************************************
   * Initializes the Log.
   */
  public static void initialize()
  {
    try
    {
      out = new File(Paths.LOGS_FOLDER + File.separator  + "outputLog.jsd");
      act = new File(Paths.LOGS_FOLDER + File.separator  + "activityLog.jsd");
      debug = new File(Paths.LOGS_FOLDER + File.separator  + "debugLog.jsd");
      
      // The files are created up front so the appends and length checks in log find them; the
      // debug file is created on demand by debug itself.
      if (!out.exists())
      {
        out.createNewFile();
      }
      if (!act.exists())
      {
        act.createNewFile();
      }
      if (!out.exists())
      {
        act.createNewFile();
      }
      
      // The combine checks run in this order and later ones win: with COMBINE_OUT_ACT and
      // COMBINE_ACT_ERR both true, act becomes out and then debug becomes act, which is out, so
      // all three share outputLog.jsd; COMBINE_ALL overrides every other choice.
      if (Log.isCombineOutAct())
      {
        act = out;
        consolidate = true;
      }
      
      if (Log.isCombineOutErr())
      {
        debug = out;
        consolidate = true;
      }
      
      if (Log.isCombineActErr())
      {
        debug = act;
        consolidate = true;
      }
      
      if (Log.isCombineAll())
      {
        act = out;
        debug = out;
        consolidate = true;
      }
      
      // Cached here so that log does not reread the settings file for each entry.
      insertLine = Log.isInsertLine();
      sameLine = Log.isSameLine();
      
      // Loading the sizes here also replaces values cached by earlier calls, which is how changed
      // size settings are picked up.
      maxLogSize = getStoredMaxLogSize();
      
      trimLogSize = getStoredTrimLogSize();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /*********************************************************************************
   * Logs the message to the log file. If the object (log file) has not been created
   * then it creates it.
   *
   * @param log java.io.File
   * @param s String
   */
  public static synchronized void log(File log, String s)
  {
    // don't log empty messages or just a line separator
    if (s.trim().equals("")) return;
    if (s.trim().equals(Paths.line)) return;
    
    try
    {
      // With combined files, out and act can be the same file, so a message sent to both back to
      // back would otherwise appear twice; debug entries are never suppressed and never update
      // lastMessage.
      if (consolidate) 
      { // check to see if this message was the last one and if it is then just return
        if (lastMessage.equals(s) && ( (log == out) || (log == act) ) ) return;
      }
      
      // set last message
      if ((log == out) || (log == act)) lastMessage = s;
      
      DateFormat df = DateFormat.getDateTimeInstance();
      Date date = new Date();
      
      String msg;
      // These locals shadow the static flags, which is why the flags are read below as
      // Log.insertLine and Log.sameLine.
      String insertLine = "";
      String sameLine = "";
      
      // Entry layout: an optional leading line break (insertLine), the timestamp, then five spaces
      // or a line break (sameLine), the message and a closing line break; with sameLine true and
      // insertLine false an entry is one line of timestamp, five spaces and message.
      msg = Paths.line;
      
      if (Log.insertLine)
        insertLine = msg; 
      
      if (Log.sameLine)
        sameLine = "     ";
      else
        sameLine = msg;
      
      if (!log.exists())
      {
        log.createNewFile();
      }
      
      s = insertLine + df.format(date) + sameLine + s + msg;
      
      // FileWriter with append true adds to the end, and the writer is closed before length() so
      // the size check counts the new entry.
      BufferedWriter bw = new BufferedWriter(new FileWriter(log.toString(), true));
      bw.write(s);
      bw.close();
      
      // length() is in bytes; with the default 200000 limit and 50 percent trim, a file that
      // passes 200000 bytes keeps the newer half of its lines and the older half goes to the _1
      // backup.
      long len = log.length();
      long len1 = getMaxLogSize();
      if (len > len1)
      {
        // trim and rotate this file
        Log.trimAndRotateLog(log, Log.getTrimLogSize());
      }
    }
    catch (Exception e)
    {
      // On any failure, waits 200 ms, records the exception in the debug log, then makes one more
      // attempt through log2, which neither drops repeats nor trims and only prints its own
      // failure.
      try
      {
        Thread.sleep(200);
      }
      catch (Exception e1)
      {
        
      }
      debug(e);
      // log one more time
      log2(log, s);
    }
  }
  
  /*********************************************************************************
   * Logs the message to the log file without the duplicate check or trimming of the
   * log. Used as a retry when log() fails and as a fallback of debugLog2().
   *
   * @param log java.io.File
   * @param s String
   */
  private static synchronized void log2(File log, String s)
  {
    try
    {
      DateFormat df = DateFormat.getDateTimeInstance();
      Date date = new Date();
      String msg;
      String insertLine = "";
      String sameLine = "";
      
      msg = Paths.line;
      
      if (Log.insertLine)
        insertLine = msg; 
      
      if (Log.sameLine)
        sameLine = "     ";
      else
        sameLine = msg;
      
      if (!log.exists())
      {
        log.createNewFile();
      }
      msg = insertLine + df.format(date) + sameLine + s + msg;
      BufferedWriter bw = new BufferedWriter(new FileWriter(log.toString(), true));
      bw.write(msg);
      bw.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /*********************************************************************************
   * Logs the message to the debug log.
   *
   * @param  e Exception
   */
  public static synchronized void debug(Exception e)
  {
    try
    {
      DateFormat df = DateFormat.getDateTimeInstance();
      Date date = new Date();
      String msg = Paths.line;
      
      // Within this method out is a local StringWriter that captures the stack trace, not the
      // output log file.
      StringWriter out = new StringWriter();
      e.printStackTrace(new PrintWriter(out));
      // Entry: timestamp, line break, full stack trace, line break.
      String err = df.format(date) + msg + out.toString() + msg;
      
      // Goes through the debug reference, so when logs are combined the trace lands in the output
      // or activity file and the size check applies to that file.
      String logfile = debug.getPath();
      
      File lf = new File(logfile);
      if (!lf.exists())
      {
        lf.createNewFile();
      }
      BufferedWriter bw = new BufferedWriter(new FileWriter(logfile, true));
      bw.write(err);
      bw.close();

      long len = lf.length();
      if (len > getMaxLogSize())
      {
        // trim and rotate this file
        Log.trimAndRotateLog(lf, Log.getTrimLogSize());
      }
    }
    catch (Exception ioe)
    {
      // A failure here waits 200 ms and then falls back to debugLog2, which writes the same entry
      // without the size check.
      try
      {
        Thread.sleep(200);
      }
      catch (Exception e1)
      {
        
      }
      debugLog2(e);
    }
  }
  
  /*********************************************************************************
   * Logs the message to the debug log. If it fails then log2 is called. Same as the
   * debug() function minus the trimming of the log.
   *
   * @param  e Exception
   */
  private static synchronized void debugLog2(Exception e)
  {
    try
    {
      DateFormat df = DateFormat.getDateTimeInstance();
      Date date = new Date();
      String msg = Paths.line;
      
      StringWriter out = new StringWriter();
      e.printStackTrace(new PrintWriter(out));
      String err = df.format(date) + msg + out.toString() + msg;
      
      String logfile = debug.getPath();
      
      File lf = new File(logfile);
      if (!lf.exists())
      {
        lf.createNewFile();
      }
      BufferedWriter bw = new BufferedWriter(new FileWriter(logfile, true));
      bw.write(err);
      bw.close();
    }
    catch (Exception ioe)
    {
      // This goes through log2, not log, so the two methods cannot call each other in a loop.
      // log2's own failure is only printed to the console.
      Log.log2(Log.out, e.getMessage());
    }
  }
  
  /*********************************************************************************
   * Backs up the log to a alternate logfile and then trims the log the new log.
   * Saves the lastest updates in the trimmed down log and the older entries to the
   * backup(old).
   *
   * @param log java.util.File
   * @param percentage int
   */
  public static void trimAndRotateLog(File log, int percentage)
  {
    // Not synchronized itself, but log and debug call it while holding the class lock; the file is
    // read twice, first to count lines and then to split them between the kept part and the part
    // sent to rotateLogs.
    try
    {
      
      String lineRead = "";
      int n;
      StringBuffer sb = new StringBuffer();
      StringBuffer sb_old = new StringBuffer();
      BufferedReader br = new BufferedReader(new FileReader(log));
      
      // count the number of lines
      int lines = 0;
      while ((lineRead = br.readLine()) != null)
      {
        lines++;
      }
      br.close();
      
      // now re-read the file
      br = new BufferedReader(new FileReader(log));
      
      int mid = (lines * percentage) / 100;
      n = 0;
      
      while ((lineRead = br.readLine()) != null)
      {
        n++;
        if (n > mid)
          // copy from here to the end
        {
          sb.append(lineRead);
          // Each line is rewritten with Paths.line, so whatever line endings the file had come
          // back as that separator.
          sb.append(Paths.line);
        }
        else
        {
          // write it to the old buffer
          sb_old.append(lineRead);
          sb_old.append(Paths.line);
        }
      }
      br.close();
      
      // now write the new buffer to the file
      String s = new String(sb);
      String s_old = new String(sb_old);
      
      // delete the log and re-create it
      log.delete();
      // The file is recreated and written without append, so afterwards it holds only the newer
      // lines.
      log.createNewFile();
      BufferedWriter bw = new BufferedWriter(new FileWriter(log.toString()));
      bw.write(s);
      bw.close();
      Log.rotateLogs(log,s_old);

    }
    catch (Exception e)
    {
      // Any read or write failure is recorded through debug and the method returns without further
      // retry.
      Log.debug(e);
    }
  }
  
  /*********************************************************************************
   * Rotates through four logs and writes the contents to log1(most recent).
   * outputLog1
   * outputLog2
   * outputLog3
   * outputLog4(oldest)
   *
   * @param log java.io.File
   * @param s java.lang.String
   */
  private static synchronized void rotateLogs(File log, String s)
  {
    // Backup names come from the log name with .jsd removed, so outputLog.jsd gives
    // outputLog_1.jsd through outputLog_4.jsd in the same folder; a name with any other ending
    // returns without writing a backup.
    try
    {
      String ext = ".jsd";
      String logName = log.getName();
      if (!logName.endsWith(ext))
        return ;
      String name = logName.substring(0,logName.length() - ext.length());
      
      // Shifts oldest first: _4 is emptied, then _3, _2 and _1 are each handed to CopyFile with
      // the next number as target and deleted, so earlier contents of _4 are discarded and each
      // step frees the name the next step needs.
      File log4 =
          new File(log.getParent() + File.separator  + name + "_4" + ext);
      log4.delete();
      log4.createNewFile();
      
      File log3 =
          new File(log.getParent() + File.separator  + name + "_3" + ext);
      // A missing backup is created empty so that each copy step has a source file.
      if (!log3.exists())
        log3.createNewFile();
      
      CopyFile cf = new CopyFile();
      cf.copyFile(log3.getPath(), log4.getPath());
      
      log3.delete();
      
      File log2 =
          new File(log.getParent() + File.separator  + name + "_2" + ext);
      if (!log2.exists())
        log2.createNewFile();
      
      cf = new CopyFile();
      cf.copyFile(log2.getPath(), log3.getPath());
      
      log2.delete();
      
      File log1 =
          new File(log.getParent() + File.separator  + name + "_1" + ext);
      if (!log1.exists())
        log1.createNewFile();
      
      cf = new CopyFile();
      cf.copyFile(log1.getPath(), log2.getPath());
      
      log1.delete();
      
      // _1 is recreated and receives only the lines just trimmed from the live log.
      log1.createNewFile();
      BufferedWriter bw = new BufferedWriter(new FileWriter(log1.toString()));
      bw.write(s);
      bw.close();
      
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
  
  /**
   * All members are static; an instance carries no state.
   */
  public Log()
  {
  }

  public static File getAct()
  {
    return act;
  }

  /**
   * setAct, setDebug and setOut only swap the reference that log compares against; the next
   * initialize rebuilds all three.
   */
  public static void setAct(File activityLogFile)
  {
    Log.act = activityLogFile;
  }

  public static File getDebug()
  {
    return debug;
  }

  public static void setDebug(File debugLogFile)
  {
    Log.debug = debugLogFile;
  }

  public static File getOut()
  {
    return out;
  }

  public static void setOut(File outputLogFile)
  {
    Log.out = outputLogFile;
  }

  /**
   * Every is and get method reloads the settings file on each call; a missing key yields the given
   * default, and for booleans any text other than true, ignoring case, reads as false.
   */
  public static boolean isCombineActErr()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(COMBINE_ACT_ERR_KEY, "false")).booleanValue();
  }

  /**
   * Every set method loads the current settings, replaces one key and saves the whole set back
   * under the LOG_SETTINGS header; combine settings reach the file references only at the next
   * initialize.
   */
  public static void setCombineActErr(boolean combineActErr)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(COMBINE_ACT_ERR_KEY, new Boolean(combineActErr).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isCombineAll()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(COMBINE_ALL_KEY, "false")).booleanValue();
  }

  public static void setCombineAll(boolean combineAll)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(COMBINE_ALL_KEY, new Boolean(combineAll).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isCombineOutAct()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(COMBINE_OUT_ACT_KEY, "false")).booleanValue();
  }

  public static void setCombineOutAct(boolean combineOutAct)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(COMBINE_OUT_ACT_KEY, new Boolean(combineOutAct).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isCombineOutErr()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(COMBINE_OUT_ERR_KEY, "false")).booleanValue();
  }

  public static void setCombineOutErr(boolean combineOutErr)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(COMBINE_OUT_ERR_KEY, new Boolean(combineOutErr).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isDelTaskLog()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(DEL_TASK_LOG_KEY, "false")).booleanValue();
  }

  public static void setDelTaskLog(boolean delTaskLog)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(DEL_TASK_LOG_KEY, new Boolean(delTaskLog).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isDirListingDebug()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(DIR_LIST_DEBUG_KEY, "false")).booleanValue();
  }

  public static void setDirListingDebug(boolean dirListingDebug)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(DIR_LIST_DEBUG_KEY, new Boolean(dirListingDebug).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isEmailDebug()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(EMAIL_DEBUG_KEY, "false")).booleanValue();
  }

  public static void setEmailDebug(boolean emailDebug)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(EMAIL_DEBUG_KEY, new Boolean(emailDebug).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  /**
   * Integer settings go through Integer.parseInt, so a stored value that is not a number throws
   * NumberFormatException to the caller.
   */
  public static int getFontSize()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    String temp = props.getProperty(FONT_SIZE_KEY, "11");
    return Integer.parseInt(temp);
  }

  public static void setFontSize(int fontSize)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(FONT_SIZE_KEY, Integer.toString(fontSize));
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  /**
   * Returns the cached limit, loading it once while it is still -1; setMaxLogSize writes only the
   * file, so the cached value stays until initialize reloads it.
   */
  public static final int getMaxLogSize()
  {
    if (Log.maxLogSize == -1)
    {
      Log.maxLogSize = getStoredMaxLogSize();
    }
    return Log.maxLogSize;
  }

  public static int getStoredMaxLogSize()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    //default 200k
    String temp = props.getProperty(MAX_LOG_SIZE_KEY, "200000");
    return Integer.parseInt(temp);
  }
  
  public static void setMaxLogSize(int maxLogSize)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(MAX_LOG_SIZE_KEY, Integer.toString(maxLogSize));
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  /**
   * Same caching as getMaxLogSize; the value is the percentage of lines trimAndRotateLog moves to
   * the backups, 50 when unset.
   */
  public static final int getTrimLogSize()
  {
    if (Log.trimLogSize == -1)
    {
      Log.trimLogSize = getStoredTrimLogSize();
    }
    
    return Log.trimLogSize;
  }

  public static int getStoredTrimLogSize()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    String temp = props.getProperty(TRIM_LOG_SIZE_KEY, "50");
    return Integer.parseInt(temp);
  }

  public static void setTrimLogSize(int trimLogSize)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(TRIM_LOG_SIZE_KEY, Integer.toString(trimLogSize));
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static int getRefreshLogTime()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    String temp = props.getProperty(REFRESH_LOG_TIME_KEY, "60");
    return Integer.parseInt(temp);
  }

  public static void setRefreshLogTime(int refreshLogTime)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(REFRESH_LOG_TIME_KEY, Integer.toString(refreshLogTime));
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static String getFontType()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return props.getProperty(FONT_KEY, "Arial");
  }

  public static void setFontType(String fontType)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(FONT_KEY, fontType);
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isInsertLine()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(INSERT_LINE_KEY, "false")).booleanValue();
  }

  public static void setInsertLine(boolean insertLine)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(INSERT_LINE_KEY, new Boolean(insertLine).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  /**
   * Defaults to false when unset, while the field starts as true, so entries written before
   * initialize use the five-space layout.
   */
  public static boolean isSameLine()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(SAME_LINE_KEY, "false")).booleanValue();
  }

  public static void setSameLine(boolean sameLine)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(SAME_LINE_KEY, new Boolean(sameLine).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  /**
   * The DIR_LIST, EMAIL, SCHED, SYNC and VAR debug flags are only stored and read here; log and
   * debug do not consult them.
   */
  public static boolean isSchedDebug()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(SCHED_DEBUG_KEY, "false")).booleanValue();
  }

  public static void setSchedDebug(boolean schedDebug)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(SCHED_DEBUG_KEY, new Boolean(schedDebug).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isSyncDebug()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(SYNC_DEBUG_KEY, "false")).booleanValue();
  }

  public static void setSyncDebug(boolean syncDebug)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(SYNC_DEBUG_KEY, new Boolean(syncDebug).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

  public static boolean isVarDebug()
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    return new Boolean(props.getProperty(VAR_DEBUG_KEY, "false")).booleanValue();
  }

  public static void setVarDebug(boolean varDebug)
  {
    Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
    props.put(VAR_DEBUG_KEY, new Boolean(varDebug).toString());
    UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, propFileHeader);
  }

}
