package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

public class WakeupTask extends Thread {

  String  header, option;
  File    taskLogFile;
  String  taskTitle;
  String  par[];
  public  int  exitCode = 0;


/**
 * Task Thread Launcher.
 */
  public void run() {
    wakeupTask(par);
    }


/**
 * Constructor.
 * @param par task parameters.
 */
  public WakeupTask(String[] par) {
    this.par = par;
    }


/**
 * The task process. par[1] holds the wake up action as its message key: WakeupTask.MOUSE_MOVE
 * moves the mouse one pixel and back, WakeupTask.KEY_STROKE presses and releases the Shift key,
 * WakeupTask.MOUSE_CLICK clicks the left mouse button where the pointer is. Returns 100 when the
 * action cannot be sent or is unknown.
 * @param par task parameters.
 */
  int wakeupTask(String[] par)
    {
    exitCode = 0;
    String taskType = "TaskTypes.WAKE_UP";

    taskTitle  = par[0];
    header     = Messages.getString(taskType)  + " - "  +  taskTitle  + " - ";
    taskLogFile= new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
    try
      {
      option = par[1];
      Robot robot = new Robot();
      if (option.equals("WakeupTask.MOUSE_MOVE"))
        {
        Point p = MouseInfo.getPointerInfo().getLocation();
        robot.mouseMove(p.x + 1, p.y + 1);
        robot.mouseMove(p.x, p.y);
        }
      else if (option.equals("WakeupTask.KEY_STROKE"))
        {
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        }
      else if (option.equals("WakeupTask.MOUSE_CLICK"))
        {
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
      else
        {
        logResponseData("Unknown wake up option: " + option);
        return exitCode = 100;
        }
      robot.waitForIdle();
      logResponseData(Messages.getString(option));
      }
    catch(Exception e)
      {
      Log.debug(e);
      logResponseData(e.toString());
      exitCode = 100;
      }
    return exitCode;
    }


  void logResponseData(String message)
    {
    message = header + message;
    Log.log(Log.out, message);
    Log.log(taskLogFile, message);
    }


  }
