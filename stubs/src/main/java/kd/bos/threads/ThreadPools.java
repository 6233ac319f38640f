// Stand-in for the host platform: thread pools; a task runs once on a background (daemon) thread of the named pool.
package kd.bos.threads;

import kd.bos.orm.MemoryStore;

public class ThreadPools {

    /**
     * Starts the task on a new daemon thread named after the pool and returns at once. The task
     * keeps to the store of the run that started it, so a task that outlives its run (the bidding
     * countdown daemon) cannot read or write the store of a later run.
     */
    public static void executeOnce(String poolName, Runnable task) {
        MemoryStore store = MemoryStore.get();
        Thread thread = new Thread(() -> {
            MemoryStore.bind(store);
            task.run();
        }, poolName);
        thread.setDaemon(true);
        thread.start();
    }
}
