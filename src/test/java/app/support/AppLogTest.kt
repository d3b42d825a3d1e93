/*
 * Checks how the app's logging splits a message across the log collector, the Android log and an
 * optional in-memory buffer. It also checks the buffer's size limits, the keys carried by assert
 * events sent to analytics, and the JSON form of errors. The buffer, the debug and analytics
 * switches and the collector are shared static state, so tearDown resets the switches and the
 * buffer after each test.
 */
package app.support

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class AppLogTest {
    @After
    fun tearDown() {
        // These are static, so leaving them set would leak into later tests.
        LogBuffer.bufferEnabled = false
        LogBuffer.buffer = ""
        AppSettings.debugLogging = false
        AppSettings.analyticsEnabled = false
    }

    /**
     * The collector keeps its lines across tests, so only the newest ones are compared.
     */
    private fun lastCollected(count: Int) = LogCollector.getLines().takeLast(count)

    @Test
    fun logMessageWritesCollectorAndBuffer() {
        LogBuffer.bufferEnabled = true
        AppLog.logMessage("Tag", "one\ntwo")
        AppLog.logInfo("three")
        // The collector gets one "Tag::" line for each line of the message, and logInfo uses the
        // tag "YoPrint". The Android log still gets the message whole.
        assertEquals(listOf("Tag::one", "Tag::two", "YoPrint::three"), lastCollected(3))
        assertEquals("one\ntwo", ShadowLog.getLogsForTag("Tag").last().msg)
        val lines = LogBuffer.buffer.lines()
        // Only the first line of a message carries the time prefix; later lines go into the buffer
        // bare.
        assertTrue(lines[0], Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d+ one").matches(lines[0]))
        assertEquals("two", lines[1])
        assertTrue(lines[2].endsWith(" three"))
        LogBuffer.bufferEnabled = false
        AppLog.logInfo("four")
        // The buffer ends with a newline, so lines() yields one extra empty entry; three real
        // lines means "four" was not buffered.
        assertEquals(3, LogBuffer.buffer.lines().size - 1)
    }

    @Test
    fun debugSevereAndBufferRules() {
        LogBuffer.bufferEnabled = true
        AppLog.logIfDebug("Debug", "hidden")
        AppSettings.debugLogging = true
        AppLog.logIfDebug("Debug", "shown")
        AppLog.logSevere("bad")
        // The debug line logged before debugLogging was switched on is dropped everywhere. Severe
        // messages are collected without a tag prefix.
        assertEquals(listOf("Debug::shown", "bad"), lastCollected(2))
        assertTrue(LogBuffer.buffer.endsWith(" shown\n") && "hidden" !in LogBuffer.buffer)
        assertTrue(AppLog.formatThrowable(IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom\n\tat "))
        assertTrue(AppLog.currentStackTrace().contains("debugSevereAndBufferRules"))

        // Once the buffer is past this size, it is emptied before the next line is appended, so
        // afterwards it holds little more than " after".
        LogBuffer.buffer = "x".repeat(1000001)
        AppLog.logInfo("after")
        assertTrue(LogBuffer.buffer.length < 100 && LogBuffer.buffer.endsWith(" after\n"))
        // The buffer is 5 + 10000 = 10005 chars long. recentLog keeps the last 10000 chars with a
        // "[cut]" prefix, and getTail(3) adds the same prefix to the last three. A tail as long as
        // the whole buffer comes back unchanged.
        LogBuffer.buffer = "a".repeat(5) + "b".repeat(10000)
        assertEquals("[cut]" + "b".repeat(10000), LogBuffer.recentLog)
        assertEquals("[cut]bbb", LogBuffer.getTail(3))
        assertEquals(LogBuffer.buffer, LogBuffer.getTail(10005))
    }

    @Test
    fun assertEventsCarryTheirKeys() {
        AppSettings.analyticsEnabled = true
        AppSettings.reportAssert("noLabel")
        AppSettings.sendAssertEvent("withLabel", "why")
        AppLog.sendAnalyticsAssert("plain")
        AppLog.sendAnalyticsAssert("labelled", "because")
        // AppSettings events use the name "mpassert" and always carry a label, even an empty one.
        // AppLog events use "assert" and carry a label only when one is given.
        assertEquals(listOf("mpassert {action=noLabel, label=}", "mpassert {action=withLabel, label=why}",
            "assert {action=plain}", "assert {action=labelled, label=because}"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg })
        // In the collector, the label follows "label..." on a new line within the same entry.
        assertEquals("analyticsAssert(), action=withLabel, label...\nwhy", lastCollected(3)[0])
    }

    @Test
    fun errorJsonRoundTrip() {
        val map = HashMap<String, JsonElement>(mapOf("id" to JsonPrimitive("old"), "other" to JsonPrimitive(1)))
        // toJson overwrites "id", adds "message" and leaves unrelated keys such as "other" in
        // place.
        ErrorJson.toJson(RsError("load", "Failed"), map)
        assertEquals(setOf("id", "message", "other"), map.keys)
        val error = ErrorJson.fromJson(JsonObject(map))
        assertEquals("load" to "Failed", error.id to error.message)
        map.clear()
        ErrorJson.toJson(RsError("quiet", null), map)
        val noMessage = ErrorJson.fromJson(JsonObject(map))
        assertEquals("quiet", noMessage.id)
        assertNull(noMessage.message)
        // A JSON object without "id" cannot be read back.
        assertThrows(NullPointerException::class.java) { ErrorJson.fromJson(JsonObject(mapOf("message" to JsonPrimitive("x")))) }
    }
}
