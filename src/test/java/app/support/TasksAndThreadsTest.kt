/*
 * Tests the callback timing of TaskReadyWrapper and ScriptTask, the dispatch rules of
 * ObservableValue, and the thread checks of ThreadBoundObject. ScriptTask runs its action during
 * start, or later on the main looper when it has a runner. ThreadBoundObject accepts calls from
 * threads that have no looper and from any thread after it is sealed, and rejects calls from a
 * foreign looper thread before that.
 */
package app.support

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.FutureTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.script.ScriptTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.PendingTask
import rs.lib.mp.thread.ThreadBoundObject
import runMainLooperUntil
import schedule.Runner

@RunWith(RobolectricTestRunner::class)
class TasksAndThreadsTest {
    @Test
    fun taskReadyWrapperReachesCallback() {
        var calls = 0
        // For a task that has already finished, whenReady calls back at once.
        val finished = PendingTask().apply { done() }
        TaskReadyWrapper(finished).whenReady { calls++ }
        assertEquals(1, calls)
        // A composite task with no children finishes during start().
        val instant = CompositeTask()
        val wrapper = TaskReadyWrapper(instant)
        // The wrapper reports not done until whenReady has started the task.
        assertFalse(wrapper.isDone())
        wrapper.whenReady { calls++ }
        assertEquals(2, calls)
        assertTrue(wrapper.isDone())
    }

    @Test
    fun scriptTaskRunsActionAndFinishes() {
        var runs = 0
        val script = ScriptTask { runs++ }
        script.start()
        assertTrue(script.isFinished() && runs == 1)
        val cancelled = ScriptTask { runs++ }
        cancelled.cancel()
        // A task cancelled before it starts does not finish when start is called.
        cancelled.start()
        assertFalse(cancelled.isFinished())
        // A script with no action still finishes on start.
        ScriptTask(null).apply { start() }.also { assertTrue(it.isFinished()) }
    }

    @Test
    fun scriptTaskRunsActionWhenRunnerFires() {
        var runs = 0
        val script = ScriptTask { runs++ }
        script.setRunner(Runner(20))
        script.start()
        // With a runner, start only schedules the action; it runs once the main looper is idled.
        assertEquals(0, runs)
        runMainLooperUntil("script") { script.isFinished() }
        assertTrue(script.isFinished() && runs == 1)
    }

    @Test
    fun observableValueDispatchesEverySet() {
        val value = ObservableValue("a")
        val seen = ArrayList<String>()
        value.add { seen += it }
        // No equality check is made: setting the same value dispatches again, and dispatchValue
        // re-sends the current value.
        value.setValue("a")
        value.setValue("a")
        value.dispatchValue()
        assertEquals(listOf("a", "a", "a"), seen)
    }

    @Test
    fun threadBoundObjectChecksItsThread() {
        val order = ArrayList<String>()
        val bound = object : ThreadBoundObject() {
            override fun doSeal() {
                order += "doSeal sealed=$isSealed"
            }
        }
        assertSame(ThreadSupport.getDefaultThreadController(), bound.threadController)
        bound.assertThread()
        val handlerThread = HandlerThread("other").apply { start() }
        fun onHandlerThread(): Throwable? {
            val run = FutureTask { runCatching { bound.assertThread() }.exceptionOrNull() }
            Handler(handlerThread.looper).post(run)
            return run.get()
        }
        // A thread with its own looper counts as foreign and gets IllegalStateException.
        assertTrue(onHandlerThread() is IllegalStateException)
        val plain = FutureTask { runCatching { bound.assertThread() }.exceptionOrNull() }
        Thread(plain).start()
        // A plain thread with no looper passes the check.
        assertNull(plain.get())
        val offAnyController = FutureTask { object : ThreadBoundObject() {}.threadController }
        Thread(offAnyController).start()
        // An object created on a thread with no looper still takes the default controller.
        assertSame(bound.threadController, offAnyController.get())
        bound.seal()
        // doSeal runs before the sealed flag is set.
        assertEquals(listOf("doSeal sealed=false"), order)
        // After seal, the same foreign thread passes the check.
        assertNull(onHandlerThread())
        handlerThread.quit()
    }
}
