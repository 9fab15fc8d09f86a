package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;

public class KeyStrokeTask extends Thread {

  static final String SHIFTED   = "~!@#$%^&*()_+{}|:\"<>?";
  static final String UNSHIFTED = "`1234567890-=[]\\;',./";

  String  header, keyStrokes;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public  int  exitCode = 0;


/**
 * Task Thread Launcher.
 */
  public void run() {
    keyStrokeTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public KeyStrokeTask(String[] par) {
    this.par = par;
    }


/**
 * The task process. par[1] holds the text to type into the window that has the focus; each *EOL*
 * marker is typed as the Enter key. Returns 100 when the keys cannot be sent.
 * @param par task parameters.
 */
  int keyStrokeTask(String[] par)
    {
    exitCode = 0;
    String taskType = "TaskTypes.KEY_STROKES";

    taskTitle  = par[0];
    header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
    taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    try
      {
      keyStrokes = par[1];
      Robot robot = new Robot();
      robot.setAutoDelay(20);
      String[] lines = keyStrokes.split("\\*EOL\\*", -1);
      for (int i = 0; i < lines.length; i++)
        {
        if (i > 0)
          typeKey(robot, KeyEvent.VK_ENTER, false);
        for (int j = 0; j < lines[i].length(); j++)
          typeCharacter(robot, lines[i].charAt(j));
        }
      robot.waitForIdle();
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.toString());
      exitCode = 100;
      }
    return exitCode;
    }


  void typeCharacter(Robot robot, char c)
    {
    boolean shift = Character.isUpperCase(c);
    int index = SHIFTED.indexOf(c);
    if (index > -1)
      {
      shift = true;
      c = UNSHIFTED.charAt(index);
      }
    int keyCode = KeyEvent.getExtendedKeyCodeForChar(c);
    if (keyCode == KeyEvent.VK_UNDEFINED)
      throw new IllegalArgumentException("Key stroke not supported: " + c);
    typeKey(robot, keyCode, shift);
    }


  void typeKey(Robot robot, int keyCode, boolean shift)
    {
    if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
    robot.keyPress(keyCode);
    robot.keyRelease(keyCode);
    if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
    }


  void logResponseData(String message)
    {
    message = header + message;
    Log.log(Log.out, message);
    Log.log(taskLogFile, message);
    }


  }
