/*
 * Start runs the subclass's doStart, while finish and cancel only set their own flags,
 * independently of each other.
 */
package rs.lib.mp.script;

public abstract class Script {
   protected boolean isCancelled;
   private boolean isFinished;

   public final void start() {
      this.doStart();
   }

   protected abstract void doStart();

   public final void finish() {
      this.isFinished = true;
   }

   public final void cancel() {
      this.isCancelled = true;
   }

   public final boolean isFinished() {
      return this.isFinished;
   }
}
