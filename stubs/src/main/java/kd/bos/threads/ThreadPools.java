// Stand-in for the host platform: thread pools; a task runs once on a background (daemon) thread of the named pool.
package kd.bos.threads;

public class ThreadPools {

    /** Starts the task on a new daemon thread named after the pool and returns at once. */
    public static void executeOnce(String poolName, Runnable task) {
        Thread thread = new Thread(task, poolName);
        thread.setDaemon(true);
        thread.start();
    }
}
