/*
 * Builds tagged loggers: LoggerFactory names each tag "A11/<context lowercased>/<tag>", and
 * TagLogger writes at Log levels i, w and e.
 */
package unnamed

import android.util.Log

enum class LogContext {
    DEFAULT,
}

/** Writes to android.util.Log under one tag. */
class TagLogger(private val tag: String) {
    fun info(message: String) {
        Log.i(tag, message)
    }

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun error(t: Throwable, message: String) {
        Log.e(tag, message, t)
    }

    /**
     * Formats first, so i("%d ads", 3) logs "3 ads".
     */
    fun i(format: String, vararg args: Any?) = info(format.format(*args))

    fun w(format: String, vararg args: Any?) = warn(format.format(*args))
}

object LoggerFactory {
    @JvmStatic
    fun get(context: LogContext, tag: String): TagLogger = TagLogger("A11/${context.name.lowercase()}/$tag")
}
