/*
 * Binds an object to a thread controller, taken at construction from the current thread or else
 * from the default controller. assertThread asks the controller to check the calling thread unless
 * there is no controller, the object is sealed, or the calling thread has no controller of its
 * own. seal runs the doSeal hook and then marks the object sealed, after which assertSeal throws.
 */
package rs.lib.mp.thread;

import app.support.ThreadSupport;

public class ThreadBoundObject {
   private ThreadController threadController;
   private boolean isSealed;

   public ThreadBoundObject() {
      ThreadController controller = ThreadSupport.getCurrentThreadController();
      if (controller == null) {
         controller = ThreadSupport.getDefaultThreadController();
      }

      this.threadController = controller;
   }

   public ThreadBoundObject(ThreadController threadController) {
      this.threadController = threadController;
   }

   public final ThreadController getThreadController() {
      return this.threadController;
   }

   public final void setThreadController(ThreadController threadController) {
      this.threadController = threadController;
   }

   public final boolean isSealed() {
      return this.isSealed;
   }

   protected void doSeal() {
   }

   /**
    * Subclasses call this before a change, so that any change made after seal throws.
    */
   protected final void assertSeal() {
      if (this.isSealed) {
         throw new IllegalStateException("sealed");
      }
   }

   public final void assertThread() {
      ThreadController controller = this.threadController;
      if (controller != null) {
         if (!this.isSealed) {
            if (ThreadSupport.getCurrentThreadController() != null) {
               controller.checkThread();
            }
         }
      }
   }

   /**
    * doSeal runs before the flag is set, so the hook can still pass assertSeal.
    */
   public final void seal() {
      this.doSeal();
      this.isSealed = true;
   }
}
