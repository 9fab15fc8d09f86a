/*
 * Formats java.util.logging records as one line: timestamp, " - ", raw message, line separator.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats log records as "date - message" lines.
 */
class LogFormatter extends Formatter
{
  
  static DateFormat df = DateFormat.getDateTimeInstance();
  
  public LogFormatter()
  {
  }
  
  public String format(LogRecord r)
  {
    // Uses the record's own time, not the time of formatting.
    return df.format(new Date(r.getMillis())) + " - " + r.getMessage() + Paths.line;
  }
}
