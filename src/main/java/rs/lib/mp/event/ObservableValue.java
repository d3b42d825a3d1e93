/*
 * A signal that keeps a current value. setValue stores it and then dispatches it, and
 * dispatchValue sends it again without changing it.
 */
package rs.lib.mp.event;

public final class ObservableValue<T> extends Signal<T> {
   private T value;

   public ObservableValue(T value) {
      super(false, 1, null);
      this.value = value;
   }

   public final void setValue(T value) {
      this.value = value;
      this.dispatchValue();
   }

   public final void dispatchValue() {
      this.dispatch(this.value);
   }

   public final T getValue() {
      return this.value;
   }
}
