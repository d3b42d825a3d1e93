import android.os.Looper
import app.support.AppContext
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task

/** Sets the app's Context, as the app does once at its start. */
fun setUpApp() = AppContext.setContext(RuntimeEnvironment.getApplication())

/** Runs the main looper until the task has finished, as the app's main thread would. */
fun runUntilFinished(task: Task) = runMainLooperUntil(task.name) { task.isFinished }

/** Runs the main looper until done() holds, for 10 seconds at most. */
fun runMainLooperUntil(what: String?, done: () -> Boolean) {
    // The 10 second limit turns a task that never finishes into a failure that names it, instead
    // of a hung test run.
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "$what did not finish" }
        // idle() runs everything posted to the main looper so far; the short sleep gives work on
        // other threads time to post back before done() is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** An image whose top rows have one colour and the rest another, encoded as "jpg" or "png". */
fun image(format: String, width: Int, height: Int, top: Int, bottom: Int = top, topRows: Int = height / 2): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, if (y < topRows) top else bottom)
    return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
}
