package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the thread of one Looper.
 */
public class ThreadController {
   private final Looper looper;
   private final Handler handler;

   public ThreadController(Looper looper) {
      this.looper = looper;
      // The Handler is bound to the given looper, so posted work runs on that thread whoever posts
      // it.
      this.handler = new Handler(looper);
   }

   public final void post(Runnable runnable) {
      // Returns at once. The work runs later, in queue order.
      this.handler.post(runnable);
   }

   public final void checkThread() {
      // Also throws on a thread without a Looper, where myLooper() is null.
      if (Looper.myLooper() != this.looper) {
         throw new IllegalStateException("Called off the thread of " + this.looper);
      }
   }

   /**
    * Once the looper's thread has ended, nothing posted to it runs.
    */
   public final boolean isDisposing() {
      return !this.looper.getThread().isAlive();
   }
}
