package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;

public class AlarmTask extends Thread {

  String  par[];
  /**
   * Display choices come from localized messages, while AlarmFrame compares raw key names against
   * par[1].
   */
  public  static Object[] alarmChoices  = {Messages.getString("AlarmTask.beep"),
                                           Messages.getString("AlarmTask.gong"),
                                           Messages.getString("AlarmTask.rooster"),
                                           Messages.getString("AlarmTask.laser")};
  public  static Object[] periodChoices = {Messages.getString("AlarmTask.minute"),
                                           Messages.getString("AlarmTask.second")};
  private int    exitCode = 0;


  /**
   * Task Thread Launcher.
   */
  public void run() {
    alarmTask(par);
  }


  /**
   * Constructor.
   * @param par task parameters.
   */
  public AlarmTask(String[] par) {
    this.par = par;
  }


  /**
   * The task process.
   * @param pars task parameters.
   */
  int alarmTask(String[] pars)
    {
    // Returns only after the frame's constructor finishes its whole sleep, so exitCode already
    // holds the final value.
    AlarmFrame af = new AlarmFrame(pars);
    exitCode = af.exitCode;
    return exitCode;
    }


  /**
   * Getter method for exitCode.
   * @return the task exit code.
   */
  public int getExitCode() {
    return exitCode;
    }


  }
