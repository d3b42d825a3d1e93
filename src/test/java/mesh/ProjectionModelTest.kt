/*
 * Pins the results of ProjectionModel for one fixed set of parameters: base 2, gain 1 and offset
 * 0.5. It checks the forward, scaled, inverse and transform mappings, how flags, NaN and a zero
 * reference make them return their input unchanged, the two cases of the derivative, and how
 * calibration changes later results. Each test starts from a fresh model, so changes made in one
 * test do not carry over.
 */
package mesh

import org.junit.Assert.assertEquals
import org.junit.Test

class ProjectionModelTest {
    private val model = ProjectionModel().apply {
        setBaseValue(2f)
        setGain(1f)
        setOffset(0.5f)
    }

    @Test
    fun mapsForwardAndBack() {
        // With these parameters, (3, 4) maps to 6 forward, 1.5 scaled, 4.5 inverse and 2.5
        // transformed.
        assertEquals(6f, model.applyForward(3f, 4f), 1e-6f)
        assertEquals(1.5f, model.applyScaledForward(3f, 4f), 1e-6f)
        assertEquals(4.5f, model.applyInverse(3f, 4f), 1e-6f)
        assertEquals(2.5f, model.applyTransform(3f, 4f), 1e-6f)
        model.setGain(4f)
        // After the gain is raised to 4, solveInput(1.5) returns 4.
        assertEquals(4f, model.solveInput(1.5f), 1e-6f)
    }

    @Test
    fun flagsNaNAndZeroReferenceLeaveValues() {
        // A zero reference leaves the value unchanged.
        assertEquals(3f, model.applyTransform(3f, 0f))
        model.setForwardEnabled(false)
        model.setInverseEnabled(false)
        assertEquals(listOf(3f, 3f, 3f, 3f), listOf(model.applyForward(3f, 4f), model.applyScaledForward(3f, 4f),
            model.applyInverse(3f, 4f), model.applyTransform(3f, 4f)))
        model.setForwardEnabled(true)
        model.setInverseEnabled(true)
        // A NaN base likewise makes every mapping return its input.
        model.setBaseValue(Float.NaN)
        assertEquals(listOf(3f, 3f, 3f, 3f), listOf(model.applyForward(3f, 4f), model.applyScaledForward(3f, 4f),
            model.applyInverse(3f, 4f), model.applyTransform(3f, 4f)))
    }

    @Test
    fun derivativeInBothBranches() {
        assertEquals(0.5f, model.getDerivative(4f))
        // Before a last value is set, the derivative at 4 is 0.5; after it is set to 3, the result
        // at 0 becomes 1, while at 6 it is 0.5.
        model.setLastValue(3f)
        assertEquals(1f, model.getDerivative(0f))
        assertEquals(0.5f, model.getDerivative(6f))
    }

    @Test
    fun calibratesFromSamplesAndScale() {
        model.setOffset(0f)
        // Calibrating from samples changes both the scaled and the transform results;
        // calibrateScale then doubles the scaled result from 1.5 to 3.
        model.calibrate(1f, 2f, 2f, 3f)
        assertEquals(1.5f, model.applyScaledForward(1f, 1f), 1e-6f)
        assertEquals(2f, model.applyTransform(0f, 3f), 1e-6f)
        model.calibrateScale(3, 2, 2f)
        assertEquals(3f, model.applyScaledForward(1f, 1f), 1e-6f)
    }
}
