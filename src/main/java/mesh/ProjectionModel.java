/*
 * Maps a float value against a reference using a stored base value, gain and offset, with separate
 * switches for the forward and the inverse or transform directions. Each apply method returns its
 * input unchanged when its switch is off or the base value is NaN. calibrate, calibrateScale and
 * the setters fill in the parameters that the apply methods later read. The base value starts at
 * 0, not NaN, so it needs setting before the apply methods give anything but a division by zero.
 */
package mesh;

import rs.lib.mp.event.Signal;

public class ProjectionModel {
   private float baseValue;
   public float scale = 1.0F;
   private float gain;
   private float offset;
   public Signal<Object> changed = new Signal<>(false, 1, null);
   private float lastValue;
   private boolean forwardEnabled = true;
   private boolean inverseEnabled = true;

   /**
    * Scales by reference over base: with value 2, reference 6 and base 3 it returns 4.
    */
   public final float applyForward(float value, float reference) {
      if (!this.forwardEnabled) {
         return value;
      } else {
         return !Float.isNaN(this.baseValue) ? value * reference / this.baseValue : value;
      }
   }

   public final float getLastValue() {
      return this.lastValue;
   }

   /**
    * Uses ratio r = (reference - base) / reference and returns (value - r * gain) / (1 - r) -
    * offset. For example value 5, reference 4, base 2, gain 1 and offset 0 give r = 0.5 and a
    * result of 9.
    */
   public final float applyInverse(float value, float reference) {
      if (!this.inverseEnabled) {
         return value;
      } else if (Float.isNaN(this.baseValue)) {
         return value;
      } else {
         float ratio = (reference - this.baseValue) / reference;
         return (value - ratio * this.gain) / (1 - ratio) - this.offset;
      }
   }

   /**
    * Divides where applyForward multiplies. Value 4, reference 6 and base 3 give 2, which reverses
    * the applyForward example.
    */
   public final float applyScaledForward(float value, float reference) {
      if (!this.forwardEnabled) {
         return value;
      } else {
         return !Float.isNaN(this.baseValue) ? value * this.baseValue / reference : value;
      }
   }

   public float applyTransform(float value, float reference) {
      if (!this.inverseEnabled) {
         return value;
      } else if (reference == 0.0F) {
         return value;
      } else {
         return !Float.isNaN(this.baseValue) ? value + this.offset + (this.gain - value) * (reference - this.baseValue) / reference : value;
      }
   }

   /**
    * Divides the base value by 1 - (offset + value) / gain, so a zero gain divides by zero.
    */
   public final float solveInput(float value) {
      return this.baseValue / (1 - (this.offset + value) / this.gain);
   }

   /**
    * Without a last value the result is base / value. With one, it is last value / value, and a
    * zero value gives 1 instead of a division.
    */
   public final float getDerivative(float value) {
      if (this.lastValue == 0.0F) {
         return this.baseValue / value;
      } else {
         return value == 0.0F ? 1.0F : this.lastValue / value;
      }
   }

   public void reset() {
   }

   // Derives base value and gain from two (x, y) sample pairs.
   public final void calibrate(float x1, float y1, float x2, float y2) {
      float product = x1 * y1;
      float base = y1 * y2 * (x2 - x1) / (y2 * x2 - product);
      this.gain = product / (y1 - base);
      this.baseValue = base;
   }

   public final void calibrateScale(int numerator, int denominator, float factor) {
      // The float factor comes first, so the division does not truncate: 3 / 2 with factor 2 gives
      // 3.0, not 2.
      this.baseValue = factor * numerator / denominator;
   }

   public final void setBaseValue(float baseValue) {
      this.baseValue = baseValue;
   }

   public final void setGain(float gain) {
      this.gain = gain;
   }

   public final void setOffset(float offset) {
      this.offset = offset;
   }

   public final void setLastValue(float lastValue) {
      this.lastValue = lastValue;
   }

   public final void setForwardEnabled(boolean forwardEnabled) {
      this.forwardEnabled = forwardEnabled;
   }

   public final void setInverseEnabled(boolean inverseEnabled) {
      this.inverseEnabled = inverseEnabled;
   }
}
