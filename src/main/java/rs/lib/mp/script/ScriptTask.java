/*
 * A script that runs an optional action once and then finishes unless it was cancelled. Without a
 * runner the action runs as soon as the script starts. With a runner, doStart resets and starts
 * it, and the listener registered on the runner's onTick runs the action.
 */
package rs.lib.mp.script;

import app.support.Action;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import schedule.Runner;

public final class ScriptTask extends Script {
   private final EventListener<Event> listener;
   private Action action;
   private Runner runner;

   public ScriptTask(Action action) {
      this.action = action;
      this.listener = new EventListener<Event>() {
         @Override
         public void onEvent(Event event) {
            runAction();
         }
      };
   }

   /**
    * Finishing is skipped when the task was cancelled, including a cancel made by the action
    * itself.
    */
   private final void runAction() {
      if (this.action != null) {
         this.action.run();
      }

      if (!this.isCancelled) {
         this.finish();
      }

   }

   @Override
   protected void doStart() {
      if (this.runner == null) {
         this.runAction();
      } else {
         this.runner.reset();
         this.runner.start();
      }
   }

   /**
    * With a runner, the action runs when the runner's signal is dispatched.
    */
   public final void setRunner(Runner runner) {
      // Detaching from the old runner stops its ticks from running the action too. The new runner
      // must not be null.
      if (this.runner != null) {
         this.runner.onTick.remove(this.listener);
      }

      this.runner = runner;
      runner.onTick.add(this.listener);
   }
}
