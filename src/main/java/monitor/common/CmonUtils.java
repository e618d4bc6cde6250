package monitor.common;

public class CmonUtils {
  // Port of the CavMon server when the server name does not give one
  public static final int CAV_MON_DEFAULT_PORT = 7891;

  private CmonLog    cmonLog    = null;
  private String     className  = "CmonUtils";

  public CmonUtils(CmonConfig cmonConfig, CmonLog cmonLog, String className) {
    this.cmonLog    = cmonLog;
    this.className  = className;
  }

  //server is host or host:port
  public int getCavMonPort(String server) {
    int index = server.lastIndexOf(':');
    if (index < 0)
      return CAV_MON_DEFAULT_PORT;
    return Integer.parseInt(server.substring(index + 1).trim());
  }

  public String getCavMonServerName(String server) {
    int index = server.lastIndexOf(':');
    if (index < 0)
      return server.trim();
    return server.substring(0, index).trim();
  }

  //Elapsed time in milli seconds as HH:MM:SS, hours are not capped at 24
  public static String convTimeToStr(long millis) {
    long totalSecs = millis / 1000;
    return String.format("%02d:%02d:%02d", totalSecs / 3600, (totalSecs % 3600) / 60, totalSecs % 60);
  }

  //Records the event with its severity in the error log
  public void ns_log_event(String severity, String message) {
    cmonLog.errorLog(className, "ns_log_event", "", "", "Event|" + severity + "|" + message);
  }
}
