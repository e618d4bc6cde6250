/*
 * Writes timestamped, pipe-separated log lines to a debug file and an error file, to the console,
 * or to both. The directory comes from CmonConfig, and its logDestinationMode value picks the
 * target. Every line goes through the synchronized writeToFile, which appends it and, once the
 * file grows past the configured maximum, moves the file to a .prev copy and starts an empty one.
 * debugLog and debugLogStackTrace write only while debugFlag is on; errorLog and stackTraceLog
 * always write. clearLogs walks a directory tree and deletes files older than a retention period,
 * skipping the agent's own log names.
 */
package monitor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CmonLog{
  private String  debugLogFileName  = "NA";
  private String  errorLogFileName  = "NA";
  /**
   * Read again on every write for the directory, debugFlag, logDestinationMode and maximum file
   * size, so a config change affects the next line.
   */
  CmonConfig      cmonConfig        = null;
  /**
   * Exact file or directory names that clearLogs neither deletes nor descends into.
   */
  ArrayList       clearLogsFilterList = new ArrayList();
  /**
   * Written as the second field of every line; "NA" until setTestRun is called.
   */
  private String  testRun           = "NA";

  public CmonLog(String debugLogFileName, String errorLogFileName, CmonConfig cmonConfig) {
    this.debugLogFileName   = debugLogFileName;
    this.errorLogFileName   = errorLogFileName;

    this.cmonConfig = cmonConfig;

    clearLogsFilterList.add("CavMonAgentDebug.log");
    clearLogsFilterList.add("CavMonAgentTrace.log");
    clearLogsFilterList.add("CavMonAgentError.log");
    clearLogsFilterList.add("CavMonAgentError.log.prev");
    clearLogsFilterList.add("CavMonAgentTrace.log.prev");
    clearLogsFilterList.add("CavMonAgentDebug.log.prev");
    clearLogsFilterList.add("cmon.log");
    clearLogsFilterList.add("running_tests");
  }

  private String getDateTime(){
    // Two-digit year and 24-hour clock; a new formatter is built on each call.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date date = new Date();
    return(dateFormat.format(date));
  }

  private String getLogFileName(String logFileName){
    return(logFileName);
  }

  public String getLogFilePath(){
    // An empty value falls back to the JVM working directory.
    String logFilePath = cmonConfig.getValueWithPath("logFilePath");
    if (logFilePath.length() == 0)
      logFilePath = System.getProperty("user.dir");
    return(logFilePath);
  }

  public void debugLog(String event, String levelInfo, String object, String value, String data) {
    // Case-sensitive match: only the exact value "on" turns debug output on.
    if (cmonConfig.getValue("debugFlag").equals("on"))
      debugLogAlways(event, levelInfo, object, value, data);

  }
  
  public void debugLogStackTrace(String event, String levelInfo, String object, String value, String data, Exception stackTrace) {
    if (cmonConfig.getValue("debugFlag").equals("on"))
    {
      StringWriter sw = new StringWriter();
      stackTrace.printStackTrace(new PrintWriter(sw));
      debugLogAlways(event, levelInfo, object, value, data+sw.getBuffer().toString());
    }
  }

  //Writes the debug log without checking the debugFlag setting
  public void debugLogAlways(String event, String levelInfo, String object, String value, String data) {
    // The object and value arguments are not written; a line reads
    // date|testRun|event|levelInfo|data.
    writeToFile(getLogFilePath() + "/" + getLogFileName(debugLogFileName), "Debug", getDateTime() + "|" + testRun + "|" + event + "|" + levelInfo + "|" + data);
  }

  public void errorLog(String event, String levelInfo, String object, String value, String data) {
    writeToFile(getLogFilePath() + "/" + getLogFileName(errorLogFileName), "Error", getDateTime() + "|" + testRun + "|" + event + "|" + levelInfo + "|" + data);
  }

  public void stackTraceLog(String event, String levelInfo, String object, String value, String data, Exception stackTrace) {
    try {
    	//if stack trace already written to the message then there is slight duplication of 
    	//trace. That`s ok.
    	String errFile = getLogFilePath() + "/" + getLogFileName(errorLogFileName);
    	
    	// An unset mode means file only, as in writeToFile; mode names are compared ignoring case,
    	// so "logFile" and "LogFile" are the same.
    	String logDestinationMode = cmonConfig.getValue("logDestinationMode");
    	if (logDestinationMode == null || logDestinationMode.trim().equals(""))
        logDestinationMode = "logFile";
    	
      // The header line goes through writeToFile, so it is rotated and echoed like any other line;
      // the trace is then appended directly below it with no size check.
      writeToFile(errFile, "Error", getDateTime() + "|" + testRun + "|" + event + "|" + levelInfo + "|" + data + "|" + "Following is the stack trace:");

        if (logDestinationMode.equalsIgnoreCase("console") || logDestinationMode.equalsIgnoreCase("both"))
    			stackTrace.printStackTrace();
  
        if (logDestinationMode.equalsIgnoreCase("logFile") || logDestinationMode.equalsIgnoreCase("both")) {
    	    File file 					  = new File(errFile);
    	    FileOutputStream fos  = new FileOutputStream(file, true);
    	    PrintStream ps 		    = new PrintStream(fos);
    	    stackTrace.printStackTrace(ps);
    	    ps.close();
    	    fos.close();
    	  }
    } catch (Exception ex) {
      // If the trace cannot be written, the message and the new exception go to the console
      // instead.
      System.out.println(data);
      ex.printStackTrace();
    }
  }

  /**
   * Synchronized on this instance, so one caller's append and rotation finish before another's
   * begin; separate CmonLog objects do not share this lock.
   */
  private synchronized void writeToFile(String fileName, String type, String content){

    try {
    	String logDestinationMode = cmonConfig.getValue("logDestinationMode");
    	if (logDestinationMode == null || logDestinationMode.trim().equals(""))
        logDestinationMode = "LogFile";
    	
    	// The else binds to the inner if, so console output happens only in console or both mode.
    	if (logDestinationMode.equalsIgnoreCase("console") || logDestinationMode.equalsIgnoreCase("both"))
    		if(type.equals("debug"))
    	    System.out.println(content);
        else
          System.err.println(content);
    	
    	if (logDestinationMode.equalsIgnoreCase("LogFile") || logDestinationMode.equalsIgnoreCase("both")) {
    	    File file 					  = new File(fileName);
    	    FileOutputStream fos  = new FileOutputStream(file, true);
    	    PrintStream ps 		    = new PrintStream(fos);
    	    ps.println(content);
    	    ps.close();
    	    fos.close();
    	    // When the append pushes the file past getMaxLogSize, any older .prev is deleted, the
    	    // file is renamed to .prev and an empty file is created under the original name, so
    	    // only one earlier generation is kept.
    	    if(file.length() > cmonConfig.getMaxLogSize()){
    	      File newPrevFile = new File(fileName+".prev");
              
              if(newPrevFile.exists())
                newPrevFile.delete();
              
              if(!file.renameTo(newPrevFile))
                System.out.println("ERROR in renaming log file to prev file");
              // Opening without append creates the file again, or truncates it if the rename
              // failed.
              FileOutputStream newFos = new FileOutputStream(file);
              newFos.close();
    	    }

        }
    }
    catch(Exception e){
      // A failed debug write is reported through errorLog, while a failed error write prints the
      // line instead, so a failure inside errorLog cannot recurse.
      if (type.equals("Debug"))
        errorLog("Log","writeToFile","","","Exception - " + e);
      else
        System.out.println(content);
    }
  }

  public void setTestRun(String str){
    testRun = str;
  }

  public String getTestRun(){
    return(testRun);
  }
  
  /**
   * Returns true when the directory under filePath was scanned to the end and false if an
   * exception stopped it; traceLog gets a line for every file that is skipped, kept or deleted.
   */
  public boolean clearLogs(long toRetentedPeriod, File filePath, CmonTraceLog traceLog)
  {
    // Debug log
    debugLog("CmonLog", "clearLogs", "", "", "Method called. File Path = " + filePath.getAbsolutePath() + " logsToBeRetentedPeriod = " + toRetentedPeriod + " ms");
    try
    {
      // listFiles returns null when filePath is not a readable directory; the NullPointerException
      // that follows lands in the catch and gives false.
      File[] files = filePath.listFiles();
      for(int i = 0; i < files.length; i++ )
      {
        //check this current log or directory is not reserved currently. If yes then filter it
        if(clearLogsFilterList.indexOf(files[i].getName())>-1)
          traceLog.monitorLog("NA", "NA", -1, "following file = " + files[i].getName() + " is filtered due to reserved file or directory.", "");
        else if(files[i].getName().indexOf("GKE_event_log")>-1)
        	traceLog.monitorLog("NA", "NA", -1, "following file = " + files[i].getName() + " is filtered due to reserved file or directory.", "");
        else if(files[i].isDirectory())
        {
            // Directories are only emptied, never removed; the nested result is not checked, so
            // the outer loop goes on with the next entry.
            clearLogs(toRetentedPeriod, files[i], traceLog);
        }
        else //file
        {
          // Age in milliseconds since the last change: with a retention period of 604,800,000 ms
          // (7 days), a file last changed 8 days ago is deleted and one changed 6 days ago is
          // kept.
          long lastModificationTime = System.currentTimeMillis() - files[i].lastModified();

          // Strictly greater: a file exactly as old as the retention period is kept.
          if(lastModificationTime > toRetentedPeriod)
          {
            if(files[i].delete())
            {
              //trace log
              traceLog.monitorLog("NA", "NA", -1, "Log file = " + files[i].getName() + " is deleted, because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is \"" + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".", "");
              
              //Debug log
              debugLog("CmonLog", "clearLogs", "", "", "Log file = " + files[i].getName() + " is deleted, because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is " + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".");
            }
            else
            {
              //trace log - file is not deleted
              traceLog.monitorLog("NA", "NA", -1, "Error is deleting Log file = " + files[i].getName() + " , because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is " + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".", "");
              
              //Error log - file is not deleted
              errorLog("CmonLog", "clearLogs", "", "", "Error is deleting Log file = " + files[i].getName() + " , because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is " + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".");
            }
          }
          else
          {
            //trace log
            traceLog.monitorLog("NA", "NA", -1, "Log file = " + files[i].getName() + " is not deleted, because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is " + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".", "");
            
            //Debug log
            debugLog("CmonLog", "clearLogs", "", "", "Log file = " + files[i].getName() + " is not deleted, because last modification elapsed time is \"" + CmonUtils.convTimeToStr(lastModificationTime) + "\" and log retention period is " + CmonUtils.convTimeToStr(toRetentedPeriod) + "\".");
          }
        }
      }
      
    return true;
    }
    catch(Exception ex)
    {
      // An exception on one entry ends the scan of this directory and is logged with its stack
      // trace.
      stackTraceLog("CmonLog", "clearLogs", "" , "" ,"Exception occurs in cleat logs -", ex);
      return false;
    }
  }

  /**
   * Writes one debug line and one error line with debugFlag on, as a manual check of file output.
   */
  public static void main(String args[]) {
    CmonConfig config = new CmonConfig();
    config.addConfigParam("logFilePath", "logs");
    config.addConfigParam("debugFlag", "on");
    CmonLog log = new CmonLog("testDebug.log", "testError.log", config); 
    log.debugLog("Log", "main", "", "", "Test Debug log");
    log.errorLog("Log", "main", "", "", "Test Error log");
  }

}
