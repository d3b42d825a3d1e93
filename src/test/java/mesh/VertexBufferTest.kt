/*
 * Checks the exact GL call sequences of VertexBuffer against the log kept by RecordingGles20. The
 * log is cleared before each test and read through taken(), which returns the calls so far and
 * empties the log. Plain draws, indexed draws, release and the errors for missing data are
 * covered.
 */
package mesh

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VertexBufferTest {
    /**
     * The attribute sizes 2, 2 and 4 give a stride of (2 + 2 + 4) * 4 = 32 bytes, with attributes
     * at byte offsets 0, 8 and 16.
     */
    private val buffer = VertexBuffer().apply { getAttribSizes().addAll(listOf(2, 2, 4)) }
    /**
     * 24 floats hold three vertices of eight floats each.
     */
    private val vertices = FloatArray(24)
    private val calls = RecordingGles20.calls

    @Before
    fun setUp() = calls.clear()

    /**
     * A copy is returned before clearing, so later calls do not change it.
     */
    private fun taken(): List<String> = ArrayList(calls).also { calls.clear() }

    private val attributes = listOf("attrib 0 size 2 stride 32 offset 0", "attrib 1 size 2 stride 32 offset 8",
        "attrib 2 size 4 stride 32 offset 16")
    private val disables = listOf("disable 0", "disable 1", "disable 2")

    @Test
    fun drawsTrianglesAndReleases() {
        buffer.draw(vertices, 3)
        val made = taken()
        // The id depends on how many buffers were made before this test, so it is read from the
        // log.
        val id = made[0].removePrefix("gen ")
        assertEquals(listOf("gen $id", "bind array $id") + attributes + "drawArrays 3" + disables + "bind array 0", made)
        buffer.draw(vertices, 3)
        // A second draw reuses the buffer without generating a new one.
        assertEquals(listOf("bind array $id") + attributes + "drawArrays 3" + disables + "bind array 0", taken())
        buffer.release()
        // No index buffer was made, so release also deletes id 0.
        assertEquals(listOf("delete $id", "delete 0"), taken())
        buffer.draw(vertices, 3)
        // After release, the next draw generates a fresh buffer.
        assertEquals("gen", taken()[0].substringBefore(" "))
    }

    @Test
    fun drawsIndexedWholeArrayByDefault() {
        val indices = shortArrayOf(0, 1, 2, 2, 3, 0)
        buffer.setVertices(vertices)
        // This calls the default-argument form, so the count takes its default and all six indices
        // are drawn.
        VertexBuffer.`drawIndexed$default`(buffer, null, indices, 4, 0, 8, null)
        val made = taken()
        assertEquals("drawElements 6", made[made.size - 6])
        buffer.drawIndexed(null, indices, 4, 3)
        // With an explicit count of 3, only three indices are drawn.
        assertEquals("drawElements 3", taken()[5])
        buffer.setIndices(shortArrayOf(0, 1, 2, 2))
        // Null arguments fall back to the stored vertices and indices, and a count of -1 draws all
        // four stored indices.
        buffer.drawIndexed(null, null, 4, -1)
        assertEquals("drawElements 4", taken()[5])

        // A buffer first drawn without indices gets its index buffer on its first indexed draw.
        val drawnFirst = VertexBuffer().apply { getAttribSizes().add(2) }
        drawnFirst.draw(vertices, 3)
        val id = taken()[0].removePrefix("gen ").toInt()
        drawnFirst.drawIndexed(vertices, indices, 4, -1)
        assertEquals(listOf("bind array $id", "gen ${id + 1}", "bind index ${id + 1}"), taken().take(3))
    }

    @Test
    fun drawWithoutDataThrows() {
        // Drawing with no vertices, or indexed drawing with no indices given or stored, throws
        // IllegalStateException; so does indexed drawing with no vertices given or stored.
        assertThrows(IllegalStateException::class.java) { buffer.draw(null, 3) }
        assertThrows(IllegalStateException::class.java) { buffer.drawIndexed(vertices, null, 4, -1) }
        buffer.setIndices(shortArrayOf(0, 1, 2))
        assertThrows(IllegalStateException::class.java) { buffer.drawIndexed(null, null, 4, -1) }
    }
}
