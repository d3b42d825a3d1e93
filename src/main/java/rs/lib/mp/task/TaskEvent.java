/*
 * Finish event carrying the task that finished, for onFinishSignal listeners.
 */
package rs.lib.mp.task;

import rs.lib.mp.event.Event;

public class TaskEvent extends Event {
   public final Task task;

   public TaskEvent(Task task) {
      this.task = task;
   }
}
