/*
 * Runs submitted Runnables one at a time, in submission order, on a background thread started at
 * construction. execute appends to a shared Vector and notifies the worker, which waits on the
 * thread's own monitor while the queue is empty. shutdown sets a volatile flag and notifies, so a
 * waiting worker can exit. Each getInstance call starts a new worker.
 */
package utils;

import java.util.Vector;

public class SingleThread {

    private Vector<Runnable> task = new Vector<Runnable>();
    private Thread singleThread = null;
    private volatile boolean kill = false;

    private SingleThread() {
        singleThread = new Thread(){

            @Override
            public void run() {
                while (!kill) {
                    if (task.size() == 0) {
                        synchronized (singleThread) {
                            // This second check runs under the same lock that execute holds, so a
                            // task added just before the wait is still seen and is not missed.
                            if (task.size() == 0) {
                                try {
                                    wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // woken by shutdown or spuriously: re-check the kill flag
                    if (task.size() == 0) {
                        continue;
                    }
                    Runnable runnable = task.get(0);
                    task.remove(runnable);
                    runnable.run();
                }
            }
        };
        singleThread.start();
    }

    public static SingleThread getInstance() {
        return new SingleThread();
    }

    public void execute(Runnable runnable) {
        synchronized (singleThread) {
            task.add(runnable);
            singleThread.notify();
        }
    }

    public void shutdown() {
        kill = true;
        synchronized (singleThread) {
            singleThread.notify();
        }
    }
}
