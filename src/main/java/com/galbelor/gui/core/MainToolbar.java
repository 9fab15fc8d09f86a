/*
 * Builds the main window's toolbar and handles its clicks in one actionPerformed that compares the
 * event source with each button field. Engine and schedule state are not kept in separate fields.
 * The code reads the icon on engineStatusButton or engineScheduleButton and compares it by
 * reference with Images constants, so the icon itself is the state. engineStatusButton and
 * statusLabel are static, so static helpers such as setEngineButton and setStatusText can update
 * them from anywhere. getDisplayToolbar must run before setEngineButton, because the engine button
 * is created there. Engine start-up is waited for on a background thread, and its result is
 * applied on the event thread.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Iconify;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.OpenBrowser;
import com.galbelor.gui.utils.RegistrationWindow;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Each instance belongs to one frame, while the static members are shared by the whole
 * application.
 */
public class MainToolbar implements ActionListener
{
    // Status bar labels
    public static JLabel licenseLabel = new JLabel(new Registration().getStatusBarLabel());
    /**
     * Has no initializer, so it must hold a label before setStatusText or engineStatus run.
     * Otherwise they hit a NullPointerException, which engineStatus catches and logs.
     */
    public static JLabel statusLabel;

    // Engine button
    private static JButton engineStatusButton;
    /**
     * Its icon records whether schedules are active or suspended. toggleSchedules switches the
     * icon after sending the matching engine message.
     */
    private JButton engineScheduleButton;
    // THREE LOGGER Viewers
    private JToolBar displayBar;
    private JButton logOutButton, logDebugButton, logActButton, taskSequenceTaskButton;
    private JButton iconifyButton, demoButton, helpButton, jabackMarketingButton;
    private JButton newTaskButton;
    public static final String WEBSITE = "http://www.vendor-site.example";
    private JFrame parentFrame;
    private JButton licenseButton;

    /**
     * The parent frame is what iconify hides and what the task-sequence editor receives as its
     * owner.
     */
    public MainToolbar(JFrame parent)
    {
        parentFrame = parent;
    }

    /** Method to set the current status of the program shown in the bottom**/
    public static void setStatusText(String msg)
    {
        statusLabel.setText(msg);
    }

    /** Method to change the engine status status to the color of the passed parameter
     @param color  New color of the engine status button **/
    public static void setEngineButton(String color)
    {
        // Only the exact string "green" shows the running icon. Any other value, such as "red",
        // shows the stopped icon, and a null color throws NullPointerException.
        if (color.equals("green"))
            engineStatusButton.setIcon(Images.ENGINE_RUNNING24);
        else
            engineStatusButton.setIcon(Images.ENGINE_STOPPED24);
    }

    public static Image getApplicationImage()
    {

        // Returns the 32-pixel image that matches the current program name. A name matching no
        // branch gets the same image as the first branch.
        String prog = Programs.getProgram();
        if (prog.equals("Automize"))
            return Images.AUTOMIZE32.getImage();
        else if (prog.equals("AbleFtp"))
            return Images.ABLEFTP32.getImage();
        else if (prog.equals("JaSFtp"))
            return Images.JASFTP32.getImage();
        else if (prog.equals("AutoKrypt"))
            return Images.AUTOKRYPT32.getImage();
        else if (prog.equals("JaBack"))
            return Images.JABACK32.getImage();
        else if (prog.equals("XMLmotor"))
            return Images.XMLMOTOR32.getImage();
        else if (prog.equals("ZipKrypt"))
            return Images.ZIPKRYPT32.getImage();
        else if (prog.equals("WebxBot"))
            return Images.WEBXBOT32.getImage();
        else
            return Images.AUTOMIZE32.getImage();
    }

    public static Image getApplicationSmallImage()
    {
        // Uses the same mapping as getApplicationImage, but with the 16-pixel images.
        String prog = Programs.getProgram();
        if (prog.equals("Automize"))
            return Images.AUTOMIZE16.getImage();
        else if (prog.equals("AbleFtp"))
            return Images.ABLEFTP16.getImage();
        else if (prog.equals("JaSFtp"))
            return Images.JASFTP16.getImage();
        else if (prog.equals("AutoKrypt"))
            return Images.AUTOKRYPT16.getImage();
        else if (prog.equals("JaBack"))
            return Images.JABACK16.getImage();
        else if (prog.equals("XMLmotor"))
            return Images.XMLMOTOR16.getImage();
        else if (prog.equals("ZipKrypt"))
            return Images.ZIPKRYPT16.getImage();
        else if (prog.equals("WebxBot"))
            return Images.WEBXBOT16.getImage();
        else
            return Images.AUTOMIZE16.getImage();
    }

    public static ImageIcon getApplicationIcon()
    {
        // Uses the same mapping again, but returns the 32-pixel ImageIcon itself, which the
        // iconify button shows.
        String prog = Programs.getProgram();
        if (prog.equals("Automize"))
            return Images.AUTOMIZE32;
        else if (prog.equals("AbleFtp"))
            return Images.ABLEFTP32;
        else if (prog.equals("JaSFtp"))
            return Images.JASFTP32;
        else if (prog.equals("AutoKrypt"))
            return Images.AUTOKRYPT32;
        else if (prog.equals("JaBack"))
            return Images.JABACK32;
        else if (prog.equals("XMLmotor"))
            return Images.XMLMOTOR32;
        else if (prog.equals("ZipKrypt"))
            return Images.ZIPKRYPT32;
        else if (prog.equals("WebxBot"))
            return Images.WEBXBOT32;
        else
            return Images.AUTOMIZE32;
    }

    /** Method to get the toolbar
     * @return Toolbar - JToolbar
     **/

    public JToolBar getDisplayToolbar()
    {
        // Each call builds a new set of buttons and a new toolbar and reassigns the static
        // engineStatusButton. setEngineButton therefore acts on the toolbar built most recently.
        taskSequenceTaskButton = new JButton("Task Sequence", Images.SCRIPT24);
        taskSequenceTaskButton.setToolTipText(MessagesGui.getString("GlobalsGui.chainTaskTooltip"));
        taskSequenceTaskButton.setBorderPainted(false);

        // Every button gets this pattern: text centered below the icon and no painted border.
        taskSequenceTaskButton.setHorizontalTextPosition(AbstractButton.CENTER);
        taskSequenceTaskButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        logOutButton = new JButton("Output", Images.LOG_OUT24);
        logOutButton.setToolTipText(MessagesGui.getString("Automize.logOutput"));
        logOutButton.setBorderPainted(false);

        logOutButton.setHorizontalTextPosition(AbstractButton.CENTER);
        logOutButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        logActButton = new JButton("Activity", Images.LOG_ACT24);
        logActButton.setToolTipText(MessagesGui.getString("Automize.logActivity"));
        logActButton.setBorderPainted(false);

        logActButton.setHorizontalTextPosition(AbstractButton.CENTER);
        logActButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        logDebugButton = new JButton("Errors", Images.LOG_DEBUG24);
        logDebugButton.setToolTipText(MessagesGui.getString("Automize.logDebug"));
        logDebugButton.setBorderPainted(false);

        logDebugButton.setHorizontalTextPosition(AbstractButton.CENTER);
        logDebugButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        helpButton = new JButton("Help", Images.HELP24);
        helpButton.setToolTipText(MessagesGui.getString("GlobalsGui.helpTooltip"));
        helpButton.setBorderPainted(false);

        helpButton.setHorizontalTextPosition(AbstractButton.CENTER);
        helpButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        demoButton = new JButton("Demo", Images.DEMO24);
        demoButton.setToolTipText("View Demo's on using various features of this software");
        demoButton.setBorderPainted(false);

        demoButton.setHorizontalTextPosition(AbstractButton.CENTER);
        demoButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        // Starts with the stopped icon. setEngineButton, or a successful start in engineStatus,
        // switches it to the running icon.
        engineStatusButton = new JButton("Engine", Images.ENGINE_STOPPED24);
        engineStatusButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineStatusTooltip"));
        engineStatusButton.setBorderPainted(false);

        engineStatusButton.setHorizontalTextPosition(AbstractButton.CENTER);
        engineStatusButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        engineScheduleButton = new JButton("Schedules", Images.ENGINE_SCHEDULED24);
        engineScheduleButton.setToolTipText(MessagesGui.getString("GlobalsGui.engineScheduleTooltip"));
        engineScheduleButton.setBorderPainted(false);

        engineScheduleButton.setHorizontalTextPosition(AbstractButton.CENTER);
        engineScheduleButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        iconifyButton = new JButton("Iconify", getApplicationIcon());
        iconifyButton.setToolTipText(MessagesGui.getString("GlobalsGui.iconifyTooltip"));
        iconifyButton.setBorderPainted(false);

        iconifyButton.setHorizontalTextPosition(AbstractButton.CENTER);
        iconifyButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        licenseButton = new JButton("License", Images.DECRYPT32);
        licenseButton.setToolTipText("Enter License key");
        licenseButton.setBorderPainted(false);

        licenseButton.setHorizontalTextPosition(AbstractButton.CENTER);
        licenseButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        jabackMarketingButton = new JButton("Website", Images.AUTOMIZE32);
        jabackMarketingButton.setToolTipText("Other Commercial Brightline Products");
        jabackMarketingButton.setBorderPainted(false);

        jabackMarketingButton.setHorizontalTextPosition(AbstractButton.CENTER);
        jabackMarketingButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        newTaskButton = new JButton("New task", Images.NEW24);
        newTaskButton.setToolTipText("Create new task");
        newTaskButton.setBorderPainted(false);

        newTaskButton.setHorizontalTextPosition(AbstractButton.CENTER);
        newTaskButton.setVerticalTextPosition(AbstractButton.BOTTOM);

        // Set up the toolbar

        displayBar = new JToolBar();

        // The toolbar is fixed, so it cannot be dragged out of the window.
        displayBar.setFloatable(false);

        displayBar.setBorderPainted(false);

        // Buttons appear left to right in the order they are added. Separators split them into
        // engine, log, help and task groups.
        displayBar.add(engineStatusButton);
        displayBar.add(engineScheduleButton);

        displayBar.addSeparator();

        // System Logs

        displayBar.add(logActButton);
        displayBar.add(logOutButton);
        displayBar.add(logDebugButton);

        displayBar.addSeparator();
        displayBar.add(demoButton);
        displayBar.add(helpButton);

        displayBar.addSeparator();
        displayBar.add(newTaskButton);
        displayBar.add(taskSequenceTaskButton);

        // An explicit 200 by 32 pixel separator leaves a wider gap before the program-specific
        // buttons.
        displayBar.addSeparator(new Dimension(200, 32));

        // Add specific software product buttons
        String prog = Programs.getProgram();

        // One program gets two more default separators and the website button instead of the
        // license button. Every other program gets the license button.
        if (prog.equals("JaBack")) {

            displayBar.addSeparator();

            displayBar.addSeparator();
            displayBar.add(jabackMarketingButton);
        } else {
            displayBar.add(licenseButton);
        }
        displayBar.add(iconifyButton);

        // Listen for events on Toolbar
        iconifyButton.addActionListener(this);

        // Every click goes to this instance's actionPerformed, which tells the buttons apart by
        // reference.
        logOutButton.addActionListener(this);
        logActButton.addActionListener(this);
        logDebugButton.addActionListener(this);
        helpButton.addActionListener(this);
        demoButton.addActionListener(this);

        engineStatusButton.addActionListener(this);
        engineScheduleButton.addActionListener(this);

        jabackMarketingButton.addActionListener(this);
        licenseButton.addActionListener(this);

        newTaskButton.addActionListener(this);

        taskSequenceTaskButton.addActionListener(this);

        return displayBar;
    }

    public static void iconify(JFrame f)
    {
        // Passes the frame and the icon location from the settings window to Iconify, then hides
        // the frame. The Iconify object is not kept here.
        try {
            // Iconify me!
            new Iconify(f, SettingsWindow.getIconLocation());
            f.setVisible(false);

        } catch (Exception e) {
            Log.debug(e);
        }

    }

    private void toggleSchedules()
    {
        // The suspended icon means schedules are off, so a click recreates them. Any other icon
        // counts as active, so a click suspends them after a confirmation. Both directions need a
        // running engine; otherwise only a message is shown.
        try {
            // Suspend Schedules // Create Schedules can be public methods
            if (engineScheduleButton.getIcon() == Images.ENGINE_SUSPENDED24) {
                // Should only do this if the schedules are currently suspended
                // Create all schedules
                if (EngineLauncher.isEngineRunning()) {
                    // The icon changes only after the message is sent. If sending throws, the icon
                    // keeps its old state and the error is logged.
                    EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
                    engineScheduleButton.setIcon(Images.ENGINE_SCHEDULED24);
                } else {
                    String s = Messages.getString("EngineLauncher.engShutdownMsg");
                    JOptionPane.showMessageDialog(null, s);
                }
            } else {
                // Suspend schedules
                if (!EngineLauncher.isEngineRunning()) {
                    String s = Messages.getString("EngineLauncher.engShutdownMsg");
                    JOptionPane.showMessageDialog(null, s);
                } else {

                    int shutDown = JOptionPane.showConfirmDialog(
                            null,
                            "This will suspend all the schedules.  Are you sure?",
                            "Suspend Schedules?", JOptionPane.YES_NO_OPTION);
                    // Choosing No, or closing the dialog, leaves the schedules and the icon as
                    // they were.
                    if (shutDown != JOptionPane.YES_OPTION)
                        return;
                    EngineLauncher.sendEngineServerMsg("SUSPEND_ALL_SCHEDULES");
                    engineScheduleButton.setIcon(Images.ENGINE_SUSPENDED24);
                }
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        try {
            // Sources are compared by reference with the button fields. A source that matches none
            // of them is only logged.
            Object source = ae.getSource();
            if (source == engineScheduleButton)
                toggleSchedules();
            else if (source == engineStatusButton)
                engineStatus();
            else if (source == iconifyButton) {
                iconify(parentFrame);
            } else if (source == logDebugButton)
                new LogViewer(Log.debug, Log.debug.getAbsolutePath(), true, true, true, true, true);
            else if (source == logActButton)
                new LogViewer(Log.act, Log.act.getAbsolutePath(), true, true, true, true, true);
            else if (source == helpButton)
                new HelpFile("default");
            else if (source == demoButton) {
                String url = "http://www.vendor-site.example/demo/index.html";
                OpenBrowser.displayURL(url);
            } else if (source == logOutButton)
                new LogViewer(Log.out, Log.out.getAbsolutePath(), true, true, true, true, true);
            else if (source == newTaskButton)
                new NewSimpleTaskWindow();
            else if (source == taskSequenceTaskButton)
                new TaskSequence(parentFrame, "");
            else if (source == jabackMarketingButton) {
                String url = MainToolbar.WEBSITE;
                OpenBrowser.displayURL(url);
            } else if (source == licenseButton)
                new RegistrationWindow(false);
            else
                Log.log(Log.debug,
                        "Main toolbar button does not work!! " + source.toString());
        } catch (Exception e) {
            // If a window fails while being constructed, the exception is caught and logged here
            // instead of being thrown back into Swing's event dispatch.
            Log.debug(e);
        }
    }

    private void engineStatus()
    {

        // The icon is the state here too: running offers shutdown and stopped offers start-up. Any
        // other icon makes the click do nothing.
        try {
            // Engine is currently running, shutdown the engine

            // User wishes to shutdown the engine
            if (engineStatusButton.getIcon() == Images.ENGINE_RUNNING24) {
                int shutDown = JOptionPane.showConfirmDialog(null,
                        MessagesGui.getString("GuiEngineUtils.engRunShutDowMsg"),
                        MessagesGui.getString("GuiEngineUtils.shutDownMsg"),
                        JOptionPane.YES_NO_OPTION);
                if (shutDown != JOptionPane.YES_OPTION)
                    return;
                // The stopped icon and shutdown text are set as soon as the message is sent,
                // without waiting for the engine to confirm it stopped.
                EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
                engineStatusButton.setIcon(Images.ENGINE_STOPPED24);

                statusLabel.setText(MessagesGui.getString("GuiEngineUtils.shutInfo"));

                // User wishes to start the engine
            } else if (engineStatusButton.getIcon() == Images.ENGINE_STOPPED24) {
                int startup = JOptionPane.showConfirmDialog(null,
                        MessagesGui.getString("GuiEngineUtils.engStopStaMsg"),
                        MessagesGui.getString("GuiEngineUtils.engStaMsg"),
                        JOptionPane.YES_NO_OPTION);
                if (startup != JOptionPane.YES_OPTION)
                    return;
                // This launching text stays shown until the waiter thread replaces it with the
                // launcher's own status.
                statusLabel.setText(MessagesGui.getString("GuiEngineUtils.lauEngMsg"));

                // The anonymous classes below capture el, so it must stay effectively final.
                EngineLauncher el = new EngineLauncher();

                // The launcher runs on its own thread, and the join below waits on another, so the
                // window stays painted and answers while the engine starts.
                el.start();

                new Thread() {
                    public void run()
                    {
                        try {
                            // Wait until engine launcher has started the Automize engine before continuing
                            el.join();

                            // This is read after join, so el.status and isStarted() describe the finished
                            // launch. If the launch fails, the status text is updated and the button stays
                            // stopped. The labels change back on the event thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run()
                                {
                                    setStatusText(el.status);
                                    if (el.isStarted())
                                        setEngineButton("green");
                                }
                            });
                        } catch (Exception e) {
                            // Catches an interrupted join. In that case the status label and the
                            // button are left as they were.
                            Log.debug(e);
                        }
                    }
                }.start();

            }

        } catch (Exception e) {
            // Exceptions from this event-thread work are logged here, and the click then has no
            // further effect.
            Log.debug(e);
        }

    }

}
