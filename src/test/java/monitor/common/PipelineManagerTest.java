/*
 * Checks PipelineManager's static reload and running flags in set-then-clear pairs; since the
 * state is static, each pair sets its flag before asserting it.
 */
package monitor.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PipelineManagerTest {
  @Test
  public void reloadAndRunningFlags() {
    PipelineManager.needReload();
    assertTrue(PipelineManager.isReloadNeeded());
    PipelineManager.Reloaded();
    assertFalse(PipelineManager.isReloadNeeded());
    PipelineManager.setRunning();
    assertTrue(PipelineManager.isRunning());
    PipelineManager.stopPipelines();
    assertFalse(PipelineManager.isRunning());
  }
}
