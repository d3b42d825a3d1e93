/*
 * An abstract task that carries a display object and a stage, along with index, type, count and
 * ready fields that the class only stores. getDisplayObject and getStage throw
 * IllegalStateException while their public fields are still null, so a caller must assign those
 * fields before reading them. Factory lets code create tasks without knowing the concrete
 * subclass.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.task.Task;

public abstract class PixiDisplayTask extends Task {
   private boolean ready;
   private int count;
   public PixiDisplayObject displayObject;
   /**
    * The stage whose renderer the task works with, set by the caller before start.
    */
   public Stage stage;
   /**
    * Stays -1 until setIndex is called.
    */
   private int index = -1;
   private int type = 2;

   protected PixiDisplayTask() {
   }

   public final PixiDisplayObject getDisplayObject() {
      PixiDisplayObject displayObject = this.displayObject;
      if (displayObject == null) {
         throw new IllegalStateException("Required value was null.");
      }

      return displayObject;
   }

   public final Stage getStage() {
      Stage stage = this.stage;
      if (stage == null) {
         throw new IllegalStateException("Required value was null.");
      }

      return stage;
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final int getType() {
      return this.type;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public final boolean isReady() {
      return this.ready;
   }

   public final void setReady(boolean ready) {
      this.ready = ready;
   }

   public final int getCount() {
      return this.count;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   /**
    * Each create call should return a task whose displayObject and stage are still to be set.
    */
   public abstract static class Factory {
      public abstract PixiDisplayTask create();
   }
}
