/*
 * Collects, once when the object is made, the app and device values that telemetry payloads carry,
 * reading each from the Context, Build or the default Locale; every field is a val, so later
 * changes on the device are not seen.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.UUID

/** The app and device fields that telemetry payloads carry. */
class EnvironmentInfo(context: Context) {
    val sdkVersion: String = SDK_VERSION
    val appId: String = context.packageName
    /**
     * Falls back to "unknown" when the package lookup throws or the version name is null.
     */
    val appVersion: String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "unknown"

    /** An id for this install, kept in the SDK's preferences. */
    val userId: String =
        context.getSharedPreferences("a11_environment", Context.MODE_PRIVATE).let { prefs ->
            prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("user_id", it).apply() }
        }
    val deviceMake: String? = Build.MANUFACTURER
    val deviceModel: String? = Build.MODEL
    val deviceOsVersion: String? = Build.VERSION.RELEASE
    /**
     * Width and height are pixel sizes in the orientation the display had at construction.
     */
    val deviceWidth: Int = context.resources.displayMetrics.widthPixels
    val deviceHeight: Int = context.resources.displayMetrics.heightPixels
    val deviceLanguage: String = Locale.getDefault().language

    companion object {
        const val SDK_VERSION = "1.0.0"
    }
}
