package schedule;

import java.util.Timer;
import java.util.TimerTask;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadBoundObject;

/**
 * Dispatches onTick on its thread once its delay has passed after start(); reset() drops a tick
 * that is still to come.
 */
public class Runner extends ThreadBoundObject {
   /**
    * One daemon timer is shared by all runners, so it doesn't keep the JVM alive. Every runner's
    * delay waits on this one thread.
    */
   private static final Timer TIMER = new Timer("Runner", true);
   public final Signal<Event> onTick = new Signal<>(false, 1, null);
   private final long delayMs;
   private int generation;

   public Runner(long delayMs) {
      this.delayMs = delayMs;
   }

   public final void reset() {
      // Invalidates every pending tick. Overflow wraps, and the equality test still works.
      ++this.generation;
   }

   public final void start() {
      // start() doesn't change generation, so two starts without a reset in between give two
      // ticks.
      final int startGeneration = this.generation;
      TIMER.schedule(new TimerTask() {
         @Override
         public void run() {
            Runner.this.getThreadController().post(() -> {
               // Checked on the runner's thread after posting, so a reset made there before this
               // runs still drops the tick.
               if (startGeneration == Runner.this.generation) {
                  Runner.this.onTick.dispatch(new Event());
               }
            });
         }
      }, this.delayMs);
   }
}
