package app.support

import android.content.Context

/**
 * The app's Context, set once by the app.
 */
class AppContext {
    companion object {
        private var context: Context? = null

        @JvmStatic
        fun setContext(value: Context) {
            // A later call replaces the stored Context.
            context = value
        }

        /**
         * Throws until setContext has been called at least once.
         */
        @JvmStatic
        fun getContext(): Context = context ?: throw IllegalStateException("AppContext is not set")
    }
}
