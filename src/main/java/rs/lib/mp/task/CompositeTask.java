package rs.lib.mp.task;

import java.util.ArrayList;

/**
 * Starts its children that are not started yet and finishes when all of them have; with none it
 * finishes at once.
 */
public class CompositeTask extends Task {
   @Override
   protected void doStart() {
      // Iterates a copy, so children added during start don't disturb the loop. Children that have
      // already started are not restarted.
      for (Task child : new ArrayList<>(this.getChildren())) {
         if (!child.isStarted()) {
            child.start();
         }
      }

      // Finishes at once with no children, or when every child finished synchronously during
      // start.
      this.finishIfChildrenFinished();
   }
}
