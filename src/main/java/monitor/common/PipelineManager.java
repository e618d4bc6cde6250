package monitor.common;

/**
 * Holds two process-wide static flags, a pending reload and the running state, each set and
 * cleared by its own pair of methods.
 */
final public class PipelineManager {
    // Set when a reload is needed
    public static boolean reload = false;
    // Whether the pipelines are running
    public static boolean running = false;

    public static boolean isReloadNeeded() {
        return reload;
    }

    public static void needReload() {
        reload = true;
    }

    /**
     * Undoes needReload, so isReloadNeeded returns false until the next request.
     */
    public static void Reloaded() {
        reload = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning() {
        running = true;
    }

    /**
     * Only clears the running flag and does not itself halt anything.
     */
    public static void stopPipelines() {
        running = false;
    }
}
