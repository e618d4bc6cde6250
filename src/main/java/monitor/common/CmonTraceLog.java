/*
 * Appends pipe-delimited monitor lines to a trace log under the work path's logs directory. It
 * reads logDestinationMode from the shared config on every write. Once the file grows past the
 * maximum trace size, it becomes the ".prev" file, replacing any older one, and an empty log is
 * created. writeToFile is synchronized, so writes through one instance do not interleave.
 */
package monitor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CmonTraceLog{
  CmonConfig  cmonConfig  = null;

  public CmonTraceLog(CmonConfig cmonConfig) {
    this.cmonConfig = cmonConfig;
  }

  private String getDateTime(){
    // Month/day/two-digit year with 24-hour time.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date date = new Date();
    return(dateFormat.format(date));
  }

  private String getLogFileName(){
    return("CavMonAgentTrace.log");
  }

  public String getLogFilePath(){
    String logFilePath = cmonConfig.getCmonWorkPath();
    return(logFilePath);
  }

  public void monitorLog(String loginID, String appName, int bciPort, String message, String lastLogDateTime) {
    // Line layout is time|loginID|appName|bciPort|message.
    writeToFile(getLogFilePath() + "/logs/" + getLogFileName(), "Monitor", getDateTime() + "|" + loginID + "|" + appName + "|" + bciPort + "|" + message);
  }

  private synchronized void writeToFile(String fileName, String type, String content){

    try {
    	String logDestinationMode = cmonConfig.getValue("logDestinationMode");
    	// A blank or unset mode means the file only.
    	if (logDestinationMode == null || logDestinationMode.trim().equals(""))
        logDestinationMode = "LogFile";
    	// In console or both mode, "debug" entries go to stdout and every other type goes to
    	// stderr, which includes the "Monitor" lines from monitorLog.
    	if (logDestinationMode.equalsIgnoreCase("console") || logDestinationMode.equalsIgnoreCase("both"))
    		if(type.equals("debug"))
    	    System.out.println(content);
        else
          System.err.println(content);


    	if (logDestinationMode.equalsIgnoreCase("LogFile") || logDestinationMode.equalsIgnoreCase("both")) {
    	    File file 					  = new File(fileName);
    	    // true opens the file in append mode.
    	    FileOutputStream fos  = new FileOutputStream(file, true);
    	    PrintStream ps 		    = new PrintStream(fos);
    	    ps.println(content);
    	    ps.close();
    	    fos.close();
    	    // Size is checked after writing, so the file can exceed the limit by one line before
    	    // it rotates. The default limit is 1 MB.
    	    if(file.length() > cmonConfig.getMaxTraceLogSize()){
    	      File newPrevFile = new File(fileName+".prev");

              // Removing the old backup keeps only one previous generation.
              if(newPrevFile.exists())
                newPrevFile.delete();

              if(!file.renameTo(newPrevFile))
                System.out.println("ERROR in renaming log file to prev file");
              // Opening without append creates a fresh empty log file.
              FileOutputStream newFos = new FileOutputStream(file);
              newFos.close();
    	    }
        }
    }
    catch(Exception e){
    }
  }

  public static void main(String args[]) {
    CmonConfig config = new CmonConfig();
    CmonTraceLog log = new CmonTraceLog(config);
    log.monitorLog("", "NA", -1, "Test Debug log", "");
  }

}
