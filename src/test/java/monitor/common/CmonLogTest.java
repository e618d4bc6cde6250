/*
 * Checks CmonLog and CmonTraceLog in a fresh CAV_MON_HOME with a logs folder that is set before
 * every test. It covers which messages reach the debug and error files, the move to a .prev file
 * once a log passes its size limit, and how clearLogs removes files past a retention period.
 * config builds a CmonConfig whose logFilePath is the relative "logs" folder, with the given
 * debugFlag.
 */
package monitor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmonLogTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();
  private File logs;

  @Before
  public void setHome() {
    System.setProperty("CAV_MON_HOME", home.getRoot().getPath());
    logs = new File(home.getRoot(), "logs");
    logs.mkdir();
  }

  /**
   * Package-visible so that CmonGraphDataTest and EventsLoggerTest read log files the same way.
   */
  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  private CmonConfig config(String debugFlag) {
    CmonConfig config = new CmonConfig();
    config.addConfigParam("logFilePath", "logs");
    config.addConfigParam("debugFlag", debugFlag);
    return config;
  }

  @Test
  public void mainWritesOneLineToEachLog() throws Exception {
    CmonLog.main(new String[0]);
    List<String> debug = Files.readAllLines(new File(logs, "testDebug.log").toPath());
    List<String> error = Files.readAllLines(new File(logs, "testError.log").toPath());
    assertEquals(1, debug.size());
    assertTrue(debug.get(0).endsWith("|NA|Log|main|Test Debug log"));
    assertEquals(1, error.size());
    assertTrue(error.get(0).endsWith("|NA|Log|main|Test Error log"));
  }

  @Test
  public void debugOnlyWithFlagAndStackTraceGoesToErrorLog() throws Exception {
    // With debugFlag off, debugLog creates no file at all.
    CmonLog log = new CmonLog("debug.log", "error.log", config("off"));
    log.debugLog("T", "m", "", "", "hidden");
    assertFalse(new File(logs, "debug.log").exists());

    log.stackTraceLog("T", "m", "", "", "failed", new IllegalStateException("boom"));
    String error = read(new File(logs, "error.log"));
    assertTrue(error.contains("|T|m|failed|Following is the stack trace:"));
    assertTrue(error.contains("java.lang.IllegalStateException: boom"));
  }

  @Test
  public void logMovesToPrevPastMaxLogSize() throws Exception {
    CmonConfig config = config("on");
    // A limit of 0 bytes makes each written line move to .prev and replace the previous .prev, so
    // .prev holds only "second" and the live file is empty.
    config.addConfigParam("maxLogSize", "0");
    CmonLog log = new CmonLog("debug.log", "error.log", config);
    log.debugLog("T", "m", "", "", "first");
    log.debugLog("T", "m", "", "", "second");
    assertEquals(0, new File(logs, "debug.log").length());
    String prev = read(new File(logs, "debug.log.prev"));
    assertTrue(prev.contains("second"));
    assertFalse(prev.contains("first"));
  }

  @Test
  public void clearLogsDeletesOnlyFilesOlderThanThePeriod() throws Exception {
    // Two hours and five seconds ago, so the elapsed time formats as 02:00:0x and is past the
    // one-hour period.
    long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000L - 5000;
    File old = new File(logs, "old.log");
    File recent = new File(logs, "recent.log");
    // This name is filtered out whatever its age.
    File reserved = new File(logs, "CavMonAgentDebug.log");
    File sub = new File(logs, "sub");
    sub.mkdir();
    // A file in a subfolder is checked as well.
    File oldInSub = new File(sub, "oldInSub.log");
    for (File f : new File[] {old, recent, reserved, oldInSub})
      f.createNewFile();
    old.setLastModified(twoHoursAgo);
    reserved.setLastModified(twoHoursAgo);
    oldInSub.setLastModified(twoHoursAgo);

    CmonConfig config = config("off");
    CmonLog log = new CmonLog("debug.log", "error.log", config);
    // 3600 * 1000 ms is one hour, which the trace shows as 01:00:00.
    assertTrue(log.clearLogs(3600 * 1000L, logs, new CmonTraceLog(config)));

    assertFalse(old.exists());
    assertFalse(oldInSub.exists());
    assertTrue(recent.exists());
    assertTrue(reserved.exists());
    // Each keep-or-delete decision is written to CavMonAgentTrace.log in the logs folder.
    String trace = read(new File(logs, "CavMonAgentTrace.log"));
    assertTrue(trace.contains("Log file = old.log is deleted, because last modification elapsed time is \"02:00:0"));
    assertTrue(trace.contains("and log retention period is \"01:00:00\"."));
    assertTrue(trace.contains("Log file = oldInSub.log is deleted"));
    assertTrue(trace.contains("Log file = recent.log is not deleted"));
    assertTrue(trace.contains("following file = CavMonAgentDebug.log is filtered"));

    // A folder that cannot be listed is an error, not a crash
    assertFalse(log.clearLogs(1000L, new File(home.getRoot(), "missing"), new CmonTraceLog(config)));
    // The error text is matched exactly as the code writes it.
    assertTrue(read(new File(logs, "error.log")).contains("Exception occurs in cleat logs"));
  }

  @Test
  public void traceLogMainAppendsToTraceFile() throws Exception {
    CmonTraceLog.main(new String[0]);
    CmonTraceLog.main(new String[0]);
    List<String> trace = Files.readAllLines(new File(logs, "CavMonAgentTrace.log").toPath());
    // Two runs append rather than overwrite, which gives two lines.
    assertEquals(2, trace.size());
    assertTrue(trace.get(1).endsWith("||NA|-1|Test Debug log"));
  }
}
