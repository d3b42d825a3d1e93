/*
 * Tests the lifecycle rules of CompositeTask and PendingTask. A parent finishes only when all of
 * its children have, and carries a child's error. Cancelling a parent cancels its unfinished
 * children. A task's first finish is the only one that counts. Retry after an error is allowed
 * only when isUserCanRetryAfterError is set, and goes through doRetry.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    private fun composite(vararg children: Task) = CompositeTask().apply { children.forEach { add(it) } }

    @Test
    fun compositeFinishesWhenAllChildrenHave() {
        // A composite with no children succeeds as soon as it starts.
        assertTrue(composite().apply { start() }.isSuccess)
        val started = PendingTask().apply { start() }
        val finished = PendingTask().apply { done() }
        val fresh = PendingTask()
        val parent = composite(started, finished, fresh)
        parent.start()
        // Starting the parent starts any child not yet started.
        assertTrue(fresh.isStarted)
        started.done()
        // One child is still pending, so the parent stays unfinished.
        assertFalse(parent.isFinished)
        fresh.done()
        assertTrue(parent.isSuccess)
    }

    @Test
    fun childErrorFinishesParentWithIt() {
        val failing = PendingTask()
        val other = PendingTask()
        val parent = composite(failing, other).apply { start() }
        val error = RsError("e", "failed")
        failing.errorFinish(error)
        // A failed child does not end the parent while another child is still running; once it
        // finishes, the parent takes that same error object.
        assertFalse(parent.isFinished)
        other.done()
        assertSame(error, parent.error)
    }

    @Test
    fun cancelCancelsUnfinishedChildren() {
        val done = PendingTask()
        val pending = PendingTask()
        val parent = composite(done, pending).apply { start() }
        done.done()
        parent.cancel()
        assertTrue(parent.isCancelled && pending.isCancelled)
        // A child that has already succeeded keeps its success when the parent is cancelled.
        assertTrue(done.isSuccess)
    }

    @Test
    fun finishedTaskIgnoresFurtherFinishes() {
        val task = PendingTask()
        var finishes = 0
        task.onFinishSignal.add { finishes++ }
        task.done()
        task.errorFinish(RsError("e", "late"))
        task.cancel()
        assertTrue(task.isSuccess)
        assertNull(task.error)
        // The first finish wins: later error and cancel calls change nothing and do not signal
        // again.
        assertEquals(1, finishes)
    }

    @Test
    fun retryAfterErrorStartsAgainThroughDoRetry() {
        val retries = ArrayList<Boolean>()
        val task = object : PendingTask() {
            override fun doRetry(restart: Boolean) {
                retries += restart
                add(PendingTask())
            }
        }
        task.add(PendingTask())
        task.start()
        task.getChildren()[0].errorFinish(RsError("e", "failed"))
        // Retry is refused until user retry after error is allowed.
        assertThrows(IllegalStateException::class.java) { task.retry() }
        task.isUserCanRetryAfterError = true
        task.retry()
        // Retry calls doRetry once with false.
        assertEquals(listOf(false), retries)
        assertTrue(task.isRunning && task.error == null)
        // The failed child has been dropped; only the child added in doRetry remains, and its
        // success ends the task.
        assertEquals(1, task.getChildren().size)
        task.getChildren()[0].done()
        assertTrue(task.isSuccess)
    }
}
