/*
 * Checks how CmonConfig turns its parameters into paths and log size limits.
 */
package monitor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CmonConfigTest {
  @Test
  public void workPathValuesAndLogSizes() {
    System.setProperty("CAV_MON_HOME", "/tmp/cavmon-home");
    CmonConfig config = new CmonConfig();
    // The padded value shows that getValueWithPath trims the value before joining it to
    // CAV_MON_HOME.
    config.addConfigParam("logFilePath", " logs ");
    assertEquals("/tmp/cavmon-home/logs", config.getValueWithPath("logFilePath"));
    assertEquals("", config.getValue("absent"));

    // The defaults are 10 MB for the log and 1 MB for the trace log, and configured values are in
    // megabytes, so "3" gives 3 * 1024 * 1024 bytes.
    assertEquals(10 * 1024 * 1024, config.getMaxLogSize());
    assertEquals(1024 * 1024, config.getMaxTraceLogSize());
    config.addConfigParam("maxLogSize", "3");
    config.addConfigParam("maxTraceLogSize", "2");
    assertEquals(3 * 1024 * 1024, config.getMaxLogSize());
    assertEquals(2 * 1024 * 1024, config.getMaxTraceLogSize());
    // A non-numeric value falls back to the default instead of keeping the earlier 3 or 2.
    config.addConfigParam("maxLogSize", "big");
    config.addConfigParam("maxTraceLogSize", "big");
    assertEquals(10 * 1024 * 1024, config.getMaxLogSize());
    assertEquals(1024 * 1024, config.getMaxTraceLogSize());
  }
}
