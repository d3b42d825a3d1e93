/*
 * Start runs doInit only on the first call and doStart on every call; done, errorFinish and cancel
 * all end in finish, which runs doFinish and then dispatches onFinishSignal. Parents learn of
 * child outcomes through the listener that add registers, and cancel passes down to unfinished
 * children. Retry reopens a task that ended with an error.
 */
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadBoundObject;

/**
 * Unit of work that finishes once: with success, an error or cancelled. A task with children
 * finishes when all of them have, with the first child's error, cancelled if a child was
 * cancelled, else with success.
 */
public class Task extends ThreadBoundObject {
   public final Signal<TaskEvent> onFinishSignal = new Signal<>(false, 1, null);
   private final List<Task> children = new ArrayList<>();
   private String name;
   private boolean userCanRetryAfterError;
   /**
    * Keeps doInit to the first start even if start is called again.
    */
   private boolean initialized;
   private boolean started;
   private boolean finished;
   private boolean cancelled;
   private RsError error;

   public final void start() {
      this.started = true;
      if (!this.initialized) {
         this.initialized = true;
         this.doInit();
      }

      this.doStart();
   }

   protected void doInit() {
   }

   protected void doStart() {
   }

   protected void doFinish(TaskEvent e) {
   }

   protected void doRetry(boolean restart) {
   }

   protected void doDispose() {
   }

   public final void add(Task child) {
      this.children.add(child);
      // Only the child's finish signal triggers the check, so a child that is already finished
      // when added goes unnoticed until another child finishes.
      child.onFinishSignal.add(event -> this.finishIfChildrenFinished());
   }

   public final List<Task> getChildren() {
      return this.children;
   }

   /**
    * Ignored before start, after finish and while cancelling.
    */
   final void finishIfChildrenFinished() {
      // The cancelled check matters: cancel sets it before cancelling children, whose finish
      // signals call back here and could otherwise finish this task through done partway through
      // the cancel.
      if (!this.started || this.finished || this.cancelled) {
         return;
      }

      for (Task child : this.children) {
         if (!child.isFinished()) {
            return;
         }
      }

      // Errors outrank cancellation, and children are checked in add order, so the earliest-added
      // child with an error supplies it.
      for (Task child : this.children) {
         if (child.error != null) {
            this.errorFinish(child.error);
            return;
         }
      }

      for (Task child : this.children) {
         if (child.cancelled) {
            this.cancel();
            return;
         }
      }

      // With no children every loop passes, and the task finishes at once.
      this.done();
   }

   public final void done() {
      this.finish();
   }

   public final void errorFinish(RsError error) {
      // The first outcome sticks: errorFinish after done or cancel does nothing.
      if (!this.finished) {
         this.error = error;
         this.finish();
      }
   }

   /**
    * Cancels the unfinished children first.
    */
   public final void cancel() {
      if (this.finished) {
         return;
      }

      this.cancelled = true;
      for (Task child : new ArrayList<>(this.children)) {
         if (!child.isFinished()) {
            child.cancel();
         }
      }

      this.finish();
   }

   private void finish() {
      // Makes finish run once, so doFinish and the listeners run once per outcome; retry clears
      // the flag.
      if (this.finished) {
         return;
      }

      this.finished = true;
      TaskEvent event = new TaskEvent(this);
      this.doFinish(event);
      this.onFinishSignal.dispatch(event);
   }

   /**
    * After an error, forgets it, the finished state and the finished children, then runs doRetry.
    */
   public final void retry() {
      // Throws IllegalStateException unless there is an error and setUserCanRetryAfterError(true)
      // was called.
      if (this.error == null || !this.userCanRetryAfterError) {
         throw new IllegalStateException("Nothing to retry, error=" + this.error);
      }

      this.error = null;
      this.finished = false;
      // Drops every finished child, whether it succeeded or not; unfinished children stay, and
      // restarting any work is left to doRetry.
      this.children.removeIf(Task::isFinished);
      this.doRetry(false);
   }

   public final void dispose() {
      this.doDispose();
   }

   public final boolean isStarted() {
      return this.started;
   }

   public final boolean isRunning() {
      return this.started && !this.finished;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final boolean isSuccess() {
      return this.finished && !this.cancelled && this.error == null;
   }

   public final boolean isCancelled() {
      return this.cancelled;
   }

   public final RsError getError() {
      return this.error;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final boolean isUserCanRetryAfterError() {
      return this.userCanRetryAfterError;
   }

   public final void setUserCanRetryAfterError(boolean value) {
      this.userCanRetryAfterError = value;
   }
}
