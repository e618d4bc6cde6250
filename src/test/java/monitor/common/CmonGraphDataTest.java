/*
 * Checks how CmonGraphData reduces a run of samples to its output string for each data type. graph
 * sets up a fresh home, config, log and utils, then calls initAndSetData, setInterval and init
 * before feeding the samples one at a time, and returns getCurrData.
 */
package monitor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmonGraphDataTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  private CmonLog log;
  private CmonUtils utils;

  private String graph(String dataType, String formula, String calculateBy, double interval, String... samples) {
    System.setProperty("CAV_MON_HOME", home.getRoot().getPath());
    CmonConfig config = new CmonConfig();
    log = new CmonLog("debug.log", "error.log", config);
    utils = new CmonUtils(config, log, "CmonGraphDataTest");
    CmonGraphData data = new CmonGraphData();
    data.initAndSetData(dataType, formula, calculateBy);
    data.setInterval(interval);
    data.init();
    for (String sample : samples)
      data.setCurrData(log, utils, sample);
    return data.getCurrData();
  }

  @Test
  public void timesAndTimesStdGiveAvgMinMaxCountAndSumOfSquares() {
    // For 2, 6 and 4 the average is 4, the minimum 2, the maximum 6 and the count 3; the sum of
    // squares is 4 + 36 + 16 = 56. With no samples all four fields are 0.
    assertEquals("4 2 6 3 56", graph("timesStd", "NA", "1", 10, "2", "6", "4"));
    assertEquals("4 2 6 3", graph("times", "NA", "1", 10, "2", "6", "4"));
    assertEquals("0 0 0 0", graph("times", "NA", "1", 10));
  }

  @Test
  public void sampleRateAndCumulativeApplyTheFormula() {
    // The expected values match the average 4 times 10, that average divided by 2, and the last
    // sample 6 divided by 4; an unknown type gives 0.
    assertEquals("40", graph("sample", "M", "10", 10, "2", "6"));
    assertEquals("2", graph("rate", "D", "2", 10, "2", "6"));
    assertEquals("1.5", graph("cumulative", "D", "4", 10, "2", "6"));
    assertEquals("0", graph("unknown", "NA", "1", 10, "2"));
  }

  @Test
  public void dataRateAndLogCountUseTheInterval() {
    // The expected values match the last sample over the interval (50 / 10 = 5). For logCount the
    // interval is in milliseconds: 30 over 10 s is 3 per second, 180 per minute, followed by the
    // sample sum 50.
    assertEquals("5", graph("dataRate", "NA", "1", 10, "20", "50"));
    assertEquals("3 50", graph("logCount", "PerSec", "1", 10000, "20", "30"));
    assertEquals("180 50", graph("logCount", "PerMin", "1", 10000, "20", "30"));
  }

  @Test
  public void nonNumericSampleIsNotCountedAndIsACriticalEvent() throws Exception {
    // "abc" is skipped, so only 4 counts; the Critical line fits the "Event|severity|message" form
    // of CmonUtils.ns_log_event.
    assertEquals("4", graph("sample", "NA", "1", 10, "abc", "4"));
    String error = CmonLogTest.read(new File(home.getRoot(), "error.log"));
    assertTrue(error.contains("Data is non numeric:'abc'"));
    assertTrue(error.contains("Critical|Error: Data is non numeric: 'abc'"));
  }
}
