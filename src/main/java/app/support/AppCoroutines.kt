/*
 * Supplies the coroutine context for background work: the IO dispatcher.
 */
package app.support

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object AppCoroutines {
    fun backgroundContext(): CoroutineContext = Dispatchers.IO
}
