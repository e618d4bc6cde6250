/*
 * Checks that EventsLogger, using the config file copied from the project's bin folder, writes to
 * events/GKE_event_log under CAV_MON_HOME, and that a logger built with false writes nothing.
 */
package monitor.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventsLoggerTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void writesEventsWithTheShippedConfigAndNothingWhenDisabled() throws Exception {
    System.setProperty("CAV_MON_HOME", home.getRoot().getPath());
    File bin = home.newFolder("bin");
    // The source path is relative, so the test must run from the project root.
    Files.copy(new File("bin/gke_events_logger_config.xml").toPath(), new File(bin, "gke_events_logger_config.xml").toPath());
    CmonConfig config = new CmonConfig();
    CmonLog log = new CmonLog("debug.log", "error.log", config);

    EventsLogger events = new EventsLogger(config, log);
    // The test expects the event's fields joined with commas under TRACE.
    events.logKubernetesEvent(new String[] {"Warning", "pod-1", "BackOff"});
    events.log(EventsLogger.INFO, "cluster reachable", null);
    new EventsLogger(config, log, false).log(EventsLogger.INFO, "not written", null);

    String written = CmonLogTest.read(new File(home.getRoot(), "events/GKE_event_log"));
    assertTrue(written.contains("|TRACE|Warning,pod-1,BackOff"));
    assertTrue(written.contains("|INFO|cluster reachable"));
    assertFalse(written.contains("not written"));
  }
}
