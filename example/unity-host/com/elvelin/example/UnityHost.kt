package com.elvelin.example

import androidx.work.testing.WorkManagerTestInitHelper
import com.elvelin.mediation.unity.A11MediationUnityBridge
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Does a Unity game's part, under Robolectric: reads the calls file named by the property "calls",
 * one call a line as `method(arg, ...)` with JSON arguments (as AndroidJavaClass.CallStatic passes
 * them), makes each call on A11MediationUnityBridge in turn and lets the SDK settle after it. Events
 * reach UnityPlayer.UnitySendMessage, which prints them; a value a call returns is printed too.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHost {
    @Test
    fun run() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        val calls = File(System.getProperty("calls") ?: error("name the calls file with -Dcalls=<file>"))
        for (line in calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val name = line.substringBefore('(').trim()
            val args = JSONArray("[" + line.substringAfter('(', "").substringBeforeLast(')') + "]")
            val method = A11MediationUnityBridge::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.length() }
            if (method == null) {
                println("  no bridge method $name with ${args.length()} arguments")
                continue
            }
            val values = method.parameterTypes.mapIndexed { i, type -> convert(args.get(i), type) }
            val result = method.invoke(null, *values.toTypedArray())
            if (method.returnType != Void.TYPE) println("  -> $result")
            settle()
        }
    }

    private fun convert(value: Any, type: Class<*>): Any? =
        when {
            value == JSONObject.NULL -> null
            type == Int::class.javaPrimitiveType -> (value as Number).toInt()
            type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
            type == Boolean::class.javaPrimitiveType -> value as Boolean
            else -> value.toString()
        }

    /** Runs the main looper while the SDK's background work (fetches, loads) goes on. */
    private fun settle() {
        val end = System.currentTimeMillis() + (System.getProperty("settleMs") ?: "4000").toLong()
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
