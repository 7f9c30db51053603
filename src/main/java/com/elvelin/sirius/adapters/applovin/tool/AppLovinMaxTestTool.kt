/*
 * Debug tool for the AppLovin MAX adapter that offers two boolean options and two launchers that
 * open the SDK's Mediation and Creative debuggers. `init` loads persisted option values from
 * shared preferences into the shared `DebugFlags` and into the displayed options.
 * `onBoolValueChanged` later writes user toggles into both `DebugFlags` and the same preferences.
 * The test-environment flag is read from manifest meta-data only and cannot be changed at runtime.
 * `init` should run first, because `onBoolValueChanged` saves nothing while
 * `DebugPrefsHolder.prefs` is still null.
 */
package com.elvelin.sirius.adapters.applovin.tool

import android.content.Context
import androidx.annotation.Keep
import com.applovin.sdk.AppLovinSdk
import unnamed.ActivityLauncher
import unnamed.BaseDebugTool
import unnamed.BoolValue
import unnamed.DebugFlags
import unnamed.DebugOption
import unnamed.DebugPrefsHolder
import unnamed.LogContext
import unnamed.LoggerFactory

@Keep
class AppLovinMaxTestTool :
    BaseDebugTool(
        options =
            listOf(
                DebugOption(
                    key = "max-verbose-logging",
                    title = "MAX verbose logging",
                    description =
                        "Enables verbose logging for this adapter.\nAlways active if A11.setDevelopmentModeEnabled(true).",
                ),
                DebugOption(
                    key = "max-creative-debugger",
                    title = "MAX Creative Debugger",
                    description = "Enables the MAX Creative Debugger for this adapter.",
                ),
            ),
    ) {
    override val adapterId: String = "applovin"

    override val title: String = "AppLovin MAX Adapter"

    override val description: String =
        "MAX test ads are controlled at build time by AndroidManifest meta-data " +
            "`applovin.sdk.is_test_environment` (true|false). The SDK reads it at process start, " +
            "so there is no runtime toggle here. Defaults to true in this app."

    /**
     * Returns true only when the key is present and holds either a boolean true or a string equal
     * to "true" in any case. A missing key, missing meta-data or any thrown exception yields
     * false.
     */
    private fun readManifestTestEnvironmentFlag(context: Context): Boolean {
        return runCatching {
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    android.content.pm.PackageManager.GET_META_DATA,
                )
            val metaData = applicationInfo.metaData

            if (metaData == null || !metaData.containsKey("applovin.sdk.is_test_environment")) {
                return@runCatching false
            }

            if (metaData.getBoolean("applovin.sdk.is_test_environment", false)) {
                return@runCatching true
            }

            // A value stored as a string makes `getBoolean` return its default, so it is checked
            // here instead. For example, "TRUE" gives false above and then true here.
            val rawValue = metaData.getString("applovin.sdk.is_test_environment")
            rawValue?.equals(other = "true", ignoreCase = true) == true
        }.getOrDefault(false)
    }

    /**
     * Each launch wraps the SDK call in `runCatching`, so a failure is logged under the "max" tag
     * instead of propagating out of the launcher.
     */
    override val activityLaunchers: List<ActivityLauncher> =
        listOf(
            ActivityLauncher(
                title = "MAX - Mediation Debugger",
                launch = { activity ->
                    runCatching {
                        AppLovinSdk
                            .getInstance(activity)
                            .showMediationDebugger()
                    }.onFailure {
                        LoggerFactory.get(LogContext.DEFAULT, "max").error(
                            it,
                            "[AppLovinMaxTestTool] Failed to open Mediation Debugger.",
                        )
                    }
                },
            ),
            ActivityLauncher(
                title = "MAX - Creative Debugger",
                launch = { activity ->
                    runCatching {
                        AppLovinSdk
                            .getInstance(activity)
                            .showCreativeDebugger()
                    }.onFailure {
                        LoggerFactory.get(LogContext.DEFAULT, "max").error(
                            it,
                            "[AppLovinMaxTestTool] Failed to open Creative Debugger.",
                        )
                    }
                },
            ),
        )

    fun init(context: Context) {
        // Preferences are created only when none exist, so an instance already set in
        // `DebugPrefsHolder` is reused as is.
        if (DebugPrefsHolder.prefs == null) {
            val appContext = context.applicationContext
            DebugPrefsHolder.prefs = appContext.getSharedPreferences("applovin_max_debug_prefs", Context.MODE_PRIVATE)
        }

        val verbose =
            try {
                // A non-boolean value stored under the key throws `ClassCastException`, which is
                // treated as disabled.
                DebugPrefsHolder.prefs?.getBoolean("verbose_logging", false) ?: false
            } catch (e: ClassCastException) {
                false
            }

        val creativeDebugger =
            try {
                DebugPrefsHolder.prefs?.getBoolean("creative_debugger", false) ?: false
            } catch (e: ClassCastException) {
                false
            }

        // Flags are set before the option values are updated, so the shown options match the state
        // already in effect.
        DebugFlags.verboseLogging = verbose
        DebugFlags.creativeDebugger = creativeDebugger
        DebugFlags.testEnvironment = readManifestTestEnvironmentFlag(context = context)

        updateOptionValue("max-verbose-logging", BoolValue(verbose))
        updateOptionValue("max-creative-debugger", BoolValue(creativeDebugger))
    }

    override fun onBoolValueChanged(
        key: String,
        value: BoolValue,
    ) {
        // Preference keys differ from option keys, for example "verbose_logging" versus
        // "max-verbose-logging". Unknown keys are ignored. When `prefs` is null, the flag changes
        // only in memory.
        when (key) {
            "max-verbose-logging" -> {
                DebugFlags.verboseLogging = value.enabled
                DebugPrefsHolder.prefs
                    ?.edit()
                    ?.putBoolean("verbose_logging", value.enabled)
                    ?.apply()
            }

            "max-creative-debugger" -> {
                DebugFlags.creativeDebugger = value.enabled
                DebugPrefsHolder.prefs
                    ?.edit()
                    ?.putBoolean("creative_debugger", value.enabled)
                    ?.apply()
            }
        }
    }
}
