package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls its listeners in the order they were added, on the dispatching thread.
 */
public class Signal<T> {
   /**
    * Duplicates are allowed. A listener added twice runs twice, and remove drops only its first
    * entry.
    */
   private final List<EventListener<T>> listeners = new ArrayList<>();

   /**
    * The arguments keep the form that the callers use; dispatch is always synchronous.
    */
   public Signal(boolean async, int capacity, Object owner) {
   }

   public final void add(EventListener<T> listener) {
      this.listeners.add(listener);
   }

   public final void remove(EventListener<T> listener) {
      this.listeners.remove(listener);
   }

   /**
    * Listeners added or removed while dispatching take effect from the next dispatch.
    */
   public final void dispatch(T value) {
      // Iterating a copy lets listeners add or remove during dispatch without a
      // ConcurrentModificationException.
      for (EventListener<T> listener : new ArrayList<>(this.listeners)) {
         listener.onEvent(value);
      }
   }
}
