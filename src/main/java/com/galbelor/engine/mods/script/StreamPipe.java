/*
 * Drains a process stream line by line on its own thread. Each line is logged to the general
 * output log and to the task's log file with a command-task header and the stream type. The line
 * is also kept in buffer.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamPipe extends Thread
{
    InputStream is;
    String type;
    StringBuffer buffer;

    String taskTitle;
    File taskLogFile;

    String msg;

    StreamPipe(InputStream is, String type, String taskTitle, File taskLogFile)
    {
        this.is = is;
        this.type = type;

        this.taskTitle = taskTitle;
        this.taskLogFile = taskLogFile;

        buffer = new StringBuffer();
    }

    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // The loop ends when the stream reaches its end. readLine strips the line terminator,
            // so Paths.line is appended to put one back in buffer.
            while ((line = br.readLine()) != null)
            {
                msg = Messages.getString("TaskTypes.COMMAND") + " - " + taskTitle + " - " + type + " : " + line;

                Log.log(Log.out, msg);
                Log.log(taskLogFile, msg);

                buffer.append(line + Paths.line);
            }
        }
        catch (IOException ioe)
        {
            // An IOException stops reading, and buffer keeps the lines read before it.
            Log.debug(ioe);
        }
    }
}
