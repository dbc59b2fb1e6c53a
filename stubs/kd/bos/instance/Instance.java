// Stand-in for this running instance as the host sees it; process control stays the host's.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    private static volatile boolean pausedServiceByMonitor;

    private static volatile boolean stopped;

    private static volatile long startTime = System.currentTimeMillis();

    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }

    public static boolean isAppSplit() {
        return Boolean.getBoolean("appSplit");
    }

    public static boolean isPausedServiceByMonitor() {
        return pausedServiceByMonitor;
    }

    public static void setPausedServiceByMonitor(boolean paused) {
        pausedServiceByMonitor = paused;
    }

    /** Only marks the instance stopped: ending the process is the host's. */
    public static void stop() {
        stopped = true;
    }

    public static boolean isStopped() {
        return stopped;
    }

    /** Stands for the host's restart: not paused, not stopped, a new start time. */
    public static void restart() {
        pausedServiceByMonitor = false;
        stopped = false;
        startTime = System.currentTimeMillis();
    }

    public static long getStartTime() {
        return startTime;
    }
}
