package unnamed

import android.app.Activity
import android.content.SharedPreferences

data class BoolValue(val enabled: Boolean)

/** A switch that a debug tool shows. */
data class DebugOption(
    val key: String,
    val title: String,
    val description: String,
    val value: BoolValue = BoolValue(false),
)

/** A screen that a debug tool opens. */
class ActivityLauncher(val title: String, val launch: (Activity) -> Unit)

/** An adapter's debug tool: switches that persist, and screens to open. */
abstract class BaseDebugTool(options: List<DebugOption>) {
    abstract val adapterId: String
    abstract val title: String
    abstract val description: String
    abstract val activityLaunchers: List<ActivityLauncher>

    var options: List<DebugOption> = options
        private set

    /** Shows [value] for the option [key]. */
    fun updateOptionValue(key: String, value: BoolValue) {
        options = options.map { if (it.key == key) it.copy(value = value) else it }
    }

    /** The debug screen's switch [key] was set to [value]. */
    abstract fun onBoolValueChanged(key: String, value: BoolValue)
}

/** The AppLovin debug switches, which the adapter applies to its network. */
object DebugFlags {
    @Volatile
    var verboseLogging = false

    @Volatile
    var creativeDebugger = false

    @Volatile
    var testEnvironment = false
}

object DebugPrefsHolder {
    @Volatile
    var prefs: SharedPreferences? = null
}
