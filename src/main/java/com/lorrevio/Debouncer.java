package com.lorrevio;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Debouncer - fires events only when the action is not performed for the interval,
 * otherwise the interval is refreshed.
 */
public class Debouncer {

  private Callback callback;
  private final ScheduledExecutorService sched = Executors.newScheduledThreadPool(1);
  private final ConcurrentHashMap<String, TimerTask> delayedMap = new ConcurrentHashMap<>();
  private final String key;
  private final int interval;

  /**
  * Public constructor for Debouncer.
  * @param key debouncer name
  * @param interval delay interval
  */
  public Debouncer(String key, int interval) {
    this.key = key;
    this.interval = interval;
  }

  /**
   * Interface for callback methods.
   */
  public interface Callback {

    /**
    * A callback method for data request.
    */
    void call();
  }

  /**
   * Fires event.
   * @param callback actionable.
   */
  public void call(Callback callback) {
    // All tasks share one field, so the callback that fires is whichever was passed last.
    this.callback = callback;
    TimerTask task = new TimerTask(key);
    TimerTask existingTask;
    // Retries until this call either inserts a new task or extends the pending one. Extending
    // fails only once that task has started firing, so the loop spins until it removes itself.
    do {
      existingTask = delayedMap.putIfAbsent(key, task);
      if (existingTask == null) {
        sched.schedule(task, interval, TimeUnit.MILLISECONDS);
      }
    } while (existingTask != null && !existingTask.extend());
  }

  /**
   * Shutdown.
   */
  public void terminate() {
    sched.shutdownNow();
  }

  private class TimerTask implements Runnable {

    private final String key;
    private long dueTime;
    private final Object lock = new Object();

    public TimerTask(String key) {
      this.key = key;
      extend();
    }

    public boolean extend() {
      synchronized (lock) {
        if (dueTime < 0) { //means task is being executed or has been executed. Can't
                           // accept new events
          return false;
        }
        dueTime = System.currentTimeMillis() + interval;
        return true;
      }
    }

    @Override
    public void run() {
      synchronized (lock) {
        // extend() may have pushed dueTime past the first schedule. With interval 500: a call at 0
        // is due at 500, a call at 300 moves it to 800, and the run at 500 reschedules for the
        // remaining 300.
        long remaining = dueTime - System.currentTimeMillis();
        if (remaining > 0) {
          sched.schedule(this, remaining, TimeUnit.MILLISECONDS); //re-schedule if more time left
        } else {
          dueTime = -1; // avoid events for this task to be extended
          try {
            callback.call();
          } finally {
            // Removing in finally means a callback that throws never leaves behind a dead entry
            // that call() would retry forever.
            delayedMap.remove(key);
          }
        }
      }
    }
  }
}
