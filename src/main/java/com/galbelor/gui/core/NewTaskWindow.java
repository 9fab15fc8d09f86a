/*
 * Shows a small frame that asks which kind of task to create. It then opens either the simple
 * single-step task window or the task-sequence editor and closes itself. The two radio buttons
 * share a ButtonGroup, so exactly one is selected, and the script option is the default. Both the
 * GO button and the window's close box end by disposing the frame.
 */
package com.galbelor.gui.core;

import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewTaskWindow extends JFrame implements ActionListener
{

    private static final long serialVersionUID = 1L;
    JButton goButton;
    JRadioButton visualScript, simpleTask;

    public NewTaskWindow()
    {
        super();
        setTitle("Create New Task");
        // pack below replaces these 550 by 400 bounds with the size the frame's contents need.
        this.setBounds(new Rectangle(0, 0, 550, 400));
        getContentPane().setLayout(new BorderLayout(10, 0));
        goButton = new JButton("GO");

        visualScript = new JRadioButton("Script task containing sequence of tasks: Ftp + copy + email etc.", true);
        simpleTask = new JRadioButton("Simple single task step: Ftp or copy only etc.");

        ButtonGroup group = new ButtonGroup();
        group.add(visualScript);
        group.add(simpleTask);

        JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
        buttonPanel.add(visualScript);
        buttonPanel.add(simpleTask);

        JPanel goPanel = new JPanel();
        goPanel.add(goButton);

        JPanel centerPanel = new JPanel(new GridLayout(2, 1));
        centerPanel.add(new JLabel("What type of task do you need to create?"));
        centerPanel.add(buttonPanel);

        goButton.addActionListener(this);
        // Closing through the title bar disposes the frame, instead of the JFrame default of only
        // hiding it.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });

        getContentPane().add(goPanel, BorderLayout.NORTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        GuiUtils.centerMe(this);
        pack();
        setVisible(true);
        new HelpFile(this);

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == goButton) {
            save();
        }
    }

    /**
     * Saves nothing itself: it opens the window for the selected option, then disposes this frame.
     */
    void save()
    {
        if (simpleTask.isSelected())
            new NewSimpleTaskWindow();
        else
            new TaskSequence(this, "");

        dispose();
    }

    void cancel()
    {
        dispose();
    }
}
