// Stand-in for the host platform: thread pools; a task runs at once on the calling thread.
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String poolName, Runnable task) {
        task.run();
    }
}
