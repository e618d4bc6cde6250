/*
 * Holds key/value settings in an in-memory Properties filled through addConfigParam, and works out
 * a working directory once, then caches it. Values come back trimmed, with missing keys as an
 * empty string. The size getters turn a megabyte count into bytes and use defaults when the key is
 * absent or not a number.
 */
package monitor.common;

import java.util.Properties;

public class CmonConfig {

  private Properties		configProp	= null;
  static String     className = "CmonConfig";
  private String    cmonWorkPath = null;
  
  public CmonConfig() {

    configProp	= new Properties();
  }

  public String getCmonWorkPath()
  {
    // Once set, the path is cached, so later changes to CAV_MON_HOME have no effect.
    if(cmonWorkPath != null)
      return cmonWorkPath;
    
    // Lowercased so that names such as "Windows 10" match the "win" prefix.
    String os_name = System.getProperty("os.name").trim().toLowerCase();
    
    //If CAV_MON_HOME is available use it first.
    cmonWorkPath = System.getProperty("CAV_MON_HOME");
    if(cmonWorkPath == null)
    {
      //If Agent is running in Windows
      if(os_name.startsWith("win"))
      {
        String dir = System.getProperty("user.dir");
        //Assign CAV_MON_HOME on Windows
        cmonWorkPath = dir + "\\..\\";
      }
      else //Assigning default value for UNIX
          cmonWorkPath = "/opt/dorrerio/monitors";
    }
              
    return cmonWorkPath;
  }
  
  public long getMaxTraceLogSize(){
    String maxTraceLogSizeStr = configProp.getProperty("maxTraceLogSize");
    if(maxTraceLogSizeStr == null)
      return (1024 * 1024);
   
    try {
      // The value is in megabytes, so "5" gives 5242880 bytes, and "abc" falls back to 1 MB.
      return (Integer.parseInt(maxTraceLogSizeStr) * 1024 * 1024);
    } catch (Exception ex) {
      return (1024 * 1024);
    }
  }
  
  public long getMaxLogSize(){
    String maxLogSizeStr = configProp.getProperty("maxLogSize");
    if(maxLogSizeStr == null)
      return (1024 * 1024 * 10); //10mb default
   
    try {
      return (Integer.parseInt(maxLogSizeStr) * 1024 * 1024);
    } catch (Exception ex) {
      return (1024 * 1024 * 10); //10 mb default
    }
  }
  
  public String getValue(String key) {
    String value = configProp.getProperty(key);
    // A missing key yields "", never null, so callers need no null check.
    if(value == null) value = "";
    return value.trim();
  }
  
  public String getValueWithPath(String key) {
      // If the key is unset, the result is the work path followed by "/".
      return (getCmonWorkPath() + "/" + getValue(key)).trim();
    }
  
  public void addConfigParam(String key, String Value) {
    configProp.setProperty(key, Value);
  }


  public static void main(String args[]) {
    CmonConfig config 	  = new CmonConfig();
    
    System.out.println("scenarioPath is " + config.getValueWithPath("XYZ"));
    
  }


}
