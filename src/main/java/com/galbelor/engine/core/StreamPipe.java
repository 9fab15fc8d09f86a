/*
 * Runs as a thread that drains one input stream of an external process line by line until the end
 * of the stream. Each line is tagged with the task title and stream type, logged to the output log
 * and the task log, and appended to buffer followed by Paths.line. An IOException ends the reading
 * and is logged.
 */
package com.galbelor.engine.core;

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
        buffer = new StringBuffer(); //external stream pipe buffer
    }

    public void run()
    {
        try
        {
            // The reader decodes bytes with the platform default charset, since no charset is
            // given.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            while ((line = br.readLine()) != null)
            {
                msg = "External Process Runner - " + taskTitle + " - " + type + " : " + line;
                Log.log(Log.out, msg);
                Log.log(taskLogFile, msg);
                buffer.append(line + Paths.line);
            }
        }
        catch (IOException ioe)
        {
            Log.debug(ioe);
        }
    }
}
