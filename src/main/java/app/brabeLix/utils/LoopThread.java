/*
 * Starts one thread per start call to run the given task. LoopTask is a Runnable that calls onTick
 * every intervalMs until stop clears the volatile running flag.
 */
package app.brabeLix.utils;

public class LoopThread {
    private Thread thread;
    /**
     * Volatile so that a LoopTask on another thread sees stop's write at its next loop check.
     */
    private volatile boolean running = true;
    private long intervalMs = 0;

    public void start(long interval, Runnable task) {
        intervalMs = interval;
        running = true;
        thread = new Thread(task);
        thread.start();
    }

    public void stop() {
        running = false;
        thread = null;
    }

    public class LoopTask implements Runnable {
        @Override
        public void run() {
            try {
                while (running) {
                    onTick();
                    Thread.sleep(intervalMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        protected void onTick() {
        }
    }
}
