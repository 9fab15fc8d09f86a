package com.galbelor.engine.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Tracks, per task title, how many instances are running and whether one is waiting, so
 * overlapping scheduled runs follow the synchronization profile that lists the task. The state
 * lives only in memory and starts empty on each launch.
 */
public class ScheduleSynchronizer {
	static final String instancesRunningKey  = "_instancesRunning";
	static final String instancesWaitingKey  = "_instancesWaiting";
	/**
	 * Keys are the task title plus instancesRunningKey or instancesWaitingKey. Values are decimal
	 * strings, and a missing key means the task has not run since startup.
	 */
	static Properties syncData = new Properties();

	// Synchronization profile keys
	public static final String lastProfileKey = "last_profile";
	public static final String profileKey     = "profile_";
	public static final String taskListKey    = "_taskList";
	public static final String optionKey      = "_option";
	public static final String waitTimeKey    = "_waitTime";
	public static final String afterWaitKey   = "_afterWait";
	public static final String priorityKey    = "_priority";

	/** Return true if can go ahead with the synchronization, false otherwise */
	public static boolean startSynchronize(String taskTitle, String taskType, String instance, File taskLogFile) {
		try {
			if (Log.isSyncDebug()) {
				Log.log(Log.debug,"startSynchronize: taskTitle="+taskTitle+", INSTANCE="+instance);
			}
			String scheduleError2 = Messages.getString(taskType)+" - "+taskTitle+Messages.getString("Task.staIns")+" = "+instance+" - ";
			boolean syncProfileExist = false;
			String syncOptionProperty = Messages.getString("ScheduleSynchronizer.allOveTasInsOpt");
			// These defaults apply only when no profile lists the task. In that case
			// syncProfileExist stays false, so an overlapping instance is stopped no matter what
			// these hold.
			int syncWaitTime = 60;
			String syncAfterWaitOption = Messages.getString("ScheduleSynchronizer.runTasOpt");
			Properties properties = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH);

			// Pick up list of synchronizer profiles name
			Vector<String> profileVector = new Vector<String>();
			Enumeration<?> enumer = properties.propertyNames();
			while(enumer.hasMoreElements()){
				String element = (String) enumer.nextElement();
				// Profile names are stored as the values of "profile_..." keys. The per-profile
				// settings are then keyed by that name plus a suffix, for example
				// "Nightly_priority".
				if (element.startsWith(profileKey)) { // this is profile name key
					String nextProfileName = properties.getProperty(element);
					profileVector.add(nextProfileName);
				}
			}
			// Iterate through list of profile names based on priority
			Object[] items = profileVector.toArray();
			// Sorts ascending, so the lowest priority number is checked first, and a missing
			// priority counts as 1. The comparator reloads the profiles file on every comparison.
			// Subtracting the two values is exact only while the priorities stay far from the int
			// limits.
			Arrays.sort(items, new Comparator<Object>() {
				public int compare(Object arg1, Object arg2) {
					Properties props =
							UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH,null);
					String i = props.getProperty(((String)arg1)+priorityKey, "1");
					String j = props.getProperty(((String)arg2)+priorityKey, "1");
					return (Integer.parseInt(i)-Integer.parseInt(j));
				}
			});
			for ( int i = 0; i < items.length; i++) {
				String profileName = items[i].toString();
				String taskList = properties.getProperty(profileName+taskListKey);
				// Only the first matching profile in priority order takes effect. A task listed in
				// several profiles gets the settings of the lowest-numbered one.
				if ( !(EmailNotifyCode.satisfyTaskCrit(taskTitle, taskList))) continue; // task not in it cont
				// this task is in the task list for the profile - pick up settings
				syncOptionProperty = properties.getProperty(profileName+optionKey);
				// A profile that matches but has no wait time, or a non-numeric one, throws here.
				// The outer catch then lets the task run.
				syncWaitTime       = Integer.parseInt(properties.getProperty(profileName+waitTimeKey));
				syncAfterWaitOption  = properties.getProperty(profileName+afterWaitKey);
				if (Log.isSyncDebug()) {
					Log.log(Log.debug,"startSynchronize: Profile ="+profileName+" .  Option ="+syncOptionProperty+", After Wait Time Option ="+syncAfterWaitOption);
				}
				syncProfileExist = true;
				break; // found the setting
			}

			// A free slot is checked and claimed in one synchronized step
			if (claimIfFree(taskTitle)) return true;
			String instancesRunning = getPropVal(taskTitle+instancesRunningKey);
			String instancesWaiting = getPropVal(taskTitle+instancesWaitingKey);
			// The first run since startup creates both counters and goes ahead without looking at
			// any profile.
			if ((null==instancesRunning)||(instancesRunning.equals("null"))){
				putPropVal(taskTitle+instancesRunningKey,"1");
				putPropVal(taskTitle+instancesWaitingKey,"0");
				return true; // no need to handle overlapping tasks and instances
			}
			if ((null==instancesWaiting)||(instancesWaiting.equals("null"))){
				instancesWaiting ="0";
				putPropVal(taskTitle+instancesWaitingKey,"0");
			}
			// Check how many instances are running and waiting
			int running = Integer.parseInt(instancesRunning);
			int waiting = Integer.parseInt(instancesWaiting);
			// A count of 0 means the last instance has ended, so this instance claims the single
			// running slot.
			if ( running == 0 ) {
				// 0 indicates not running
				// Mark this instance running (one +++ and no instances waiting) and continue
				putPropVal(taskTitle+instancesRunningKey,"1");
				putPropVal(taskTitle+instancesWaitingKey,"0");
			} else if ( running > 0 ) {
				// This instance is overlapping
				if ( !syncProfileExist ){
					// When no profile covers the task, any overlap is refused.
					String errorString = scheduleError2+"A previous instance of this task is running.  This instance will stop immediately. To change overlap behaviour, use Synchronization feature";
					logResponseData(errorString,taskLogFile);
					return false; // no need to proceed further
				} else if ( syncOptionProperty.equals(Messages.getString("ScheduleSynchronizer.allOveTasInsOpt")) ) {
					// All overlapping tasks allowed.  Continue running
					String errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsRunMsg")+" = "+
					Messages.getString("ScheduleSynchronizer.allOveTasInsOpt");
					logResponseData(errorString,taskLogFile);
					// This path does not increment the running counter. Overlapping instances
					// therefore leave it at its earlier value, and endSynchronize still decrements
					// it.
					return true;
				} else if ( syncOptionProperty.equals(Messages.getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt")) ) {
					//No running overlapping task instances allowed. Abort this current task instance.
					putPropVal(taskTitle+instancesWaitingKey,"0");
					String errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsRunInsStoMsg")+" = "+
					Messages.getString("ScheduleSynchronizer.noOveTasInsNoInsWaiOpt");
					logResponseData(errorString,taskLogFile);
					return false;
				} else if ( syncOptionProperty.equals(Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt")) ) {
					// Wait for previous instance to complete first
					if ( waiting > 0 ) {
						// Another overlapping task instance already waiting. Abort current attempt
						String errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsTasRunPreInsWaiMsg")+" = "+
						Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
						logResponseData(errorString,taskLogFile);
						return false;
					}
					// Set waiting flag to one before looping to wait for running to equal 0
					putPropVal(taskTitle+instancesWaitingKey,"1");
					String errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsRunTasWaiMsg")+" = "+
					Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
					logResponseData(errorString,taskLogFile);
					// Each pass sleeps one minute, so syncWaitTime counts minutes. For example, a
					// value of 60 means the instance waits up to an hour, polling once a minute.
					int i = 0;
					boolean stillRunning = true;
					while ( stillRunning ) {
						// Sleep and wait for already running instances
						if ( i < syncWaitTime ) {
							Thread.sleep(60*1000); // sleep one minute
							instancesRunning = getPropVal(taskTitle+instancesRunningKey);
							// Only the value "0", a missing key, or "null" ends the wait.
							// endSynchronize writes at most "1" minus one, so the wait ends once
							// the running instance finishes.
							if (( instancesRunning == null ) || (instancesRunning.equals("0"))|| (instancesRunning.equals("null"))){
								// One instance finished, the only one as waiting flag one
								stillRunning = false; // finish while loop
							}
						} else {
							// Maximum allowable wait time exceeded
							break; // break out of while looping
						}
						i++;
					}
					if ( stillRunning ) {
						// need to check the option for what to do after waiting timeout
						if ( syncAfterWaitOption.equals(Messages.getString("ScheduleSynchronizer.runTasOpt")) ) {
							// Run this instance.  running ++, waiting = 0
							running++;
							putPropVal(taskTitle+instancesRunningKey,Integer.toString(running));
							putPropVal(taskTitle+instancesWaitingKey, "0");
							errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preNoFinTasRunMsg")+" = "+
							Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt")+
							Messages.getString("ScheduleSynchronizer.waiOptMsg")+
							Messages.getString("ScheduleSynchronizer.runTasOpt");
							logResponseData(errorString,taskLogFile);
							return true;
						} else {
							// Don't run task, set waiting to 0
							putPropVal(taskTitle+instancesWaitingKey,"0");
							errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsNotFinMsg")+" = "+
							Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt")+
							Messages.getString("ScheduleSynchronizer.waiOptMsg")+
							Messages.getString("ScheduleSynchronizer.notRunTasOpt");
							logResponseData(errorString,taskLogFile);
							return false;
						}
					} else {
						// Former instance finished so, running flag one, waiting flag zero
						putPropVal(taskTitle+instancesWaitingKey, "0");
						// The waiter takes over the single slot and clears the waiting flag, so a
						// later overlap can queue again.
						putPropVal(taskTitle+instancesRunningKey, "1");
						errorString = scheduleError2+Messages.getString("ScheduleSynchronizer.preInsFinTasRunMsg")+" = "+
						Messages.getString("ScheduleSynchronizer.noOveTasInsSinInsWaiOpt");
						logResponseData(errorString,taskLogFile);
						return true;
					}
				}
			}
			return true;
		} catch (Exception e) { Log.debug(e); }
		// Reached only after an exception, which is swallowed so that a scheduling error never
		// blocks a task.
		return true;
	}
	/**
	 * Decrements the running count, floored at 0 and capped at 1. Because of the cap, one finished
	 * instance can report "none left" after the count reached 2 or more. For example, a count of 3
	 * becomes 1, and the next end sets it to 0.
	 */
	public synchronized static void endSynchronize(String taskTitle, String instance) {
		try {
			if (Log.isSyncDebug()) {
				Log.log(Log.debug,"endSynchronize: taskTitle="+taskTitle+", INSTANCE="+instance);
			}
			// Mark this instance not running and end
			String instancesRunning = getPropVal(taskTitle+instancesRunningKey);
			// Ending a task that never went through startSynchronize records it as not running.
			if ((null==instancesRunning)||instancesRunning.equals("null")) {
				putPropVal(taskTitle+instancesRunningKey,"0");
			} else {
				int running = Integer.parseInt(instancesRunning);
				running--;
				if ( running < 0 ){
					running = 0;
				}
				if ( running >1 ){
					running = 1;
				}
				putPropVal(taskTitle+instancesRunningKey,Integer.toString(running));
			}
		} catch (Exception e) { Log.debug(e); }
	}

	/** Write data to cmd screen and gui window and to task log */
	static void logResponseData(String data, File taskLogFile) {
		Log.log(Log.act, data);
		Log.log(Log.out, data);
		Log.log(taskLogFile, data);
	}

	/**
	 * Return the number of running instances
	 */
	synchronized static int getRunning(String taskTitle) {
		try {
			String key = taskTitle+instancesRunningKey;
			String val = getPropVal(key);
			if(Log.isSyncDebug()) {
				Log.log(Log.debug,key+"="+val);
			}
			return Integer.parseInt(val);
		} catch (Exception e) { Log.debug(e); }
		return 0;
	}

	/**
	 * Return whether an overlap instance is waiting
	 */
	synchronized static int getWaiting(String taskTitle) {
		try {
			String key = taskTitle+instancesWaitingKey;
			String val = getPropVal(key);
			if(Log.isSyncDebug()) {
				Log.log(Log.debug,key+"="+val);
			}
			return Integer.parseInt(val);
		} catch (Exception e) { Log.debug(e); }
		return 0;
	}

	/**
	 * Every read and write goes through these synchronized accessors, so single Properties
	 * operations do not interleave. Sequences of calls made in startSynchronize are still not
	 * atomic.
	 */
	static synchronized String getPropVal(String key) {
		try {
			String val = syncData.getProperty(key);
			if (Log.isSyncDebug()) {
				Log.log(Log.debug,key+"="+val);
			}
			return val;
		} catch (Exception e) { Log.debug(e); }
		return null;
	}
	private static synchronized boolean claimIfFree(String taskTitle) {
		String val = getPropVal(taskTitle+instancesRunningKey);
		if ((null==val)||(val.equals("null"))||(val.equals("0"))){
			putPropVal(taskTitle+instancesRunningKey,"1");
			putPropVal(taskTitle+instancesWaitingKey,"0");
			return true;
		}
		return false;
	}
	static synchronized void putPropVal(String key, String val) {
		try {
			if (Log.isSyncDebug()) {
				Log.log(Log.debug,"Setting: "+key+"="+val);
			}
			syncData.setProperty(key, val);
		} catch (Exception e) { Log.debug(e); }
	}
} //*****END OF CLASS ScheduleSynchronizer
