package app.support

import rs.lib.mp.task.Task

/**
 * Waits for the wrapped task to finish, starting it if it is not started yet.
 */
class TaskReadyWrapper(val task: Task): Awaitable() {

    /**
     * Runs onReady at once if finished; otherwise registers first and then starts the task, so a
     * task finishing synchronously on start still reaches the callback.
     */
    override fun whenReady(onReady: ReadyCallback) {
        if (task.isFinished()) {
            onReady.run()
            return
        }
        task.onFinishSignal.add { onReady.run() }
        if (!task.isStarted()) {
            task.start()
        }
    }

    override fun isDone(): Boolean {
        return task.isFinished()
    }
}
