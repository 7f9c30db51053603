/*
 * Converts AdapterRendererSettings to and from JSON under the short keys sCBA, uSO, sVDE and iSA.
 * fromJson clears one mask bit for each key it reads. If all four keys were read, it calls the
 * public constructor. Otherwise it calls the synthetic Kotlin defaults constructor with the mask,
 * so missing properties take their declared defaults. That constructor is looked up by reflection
 * once and then cached.
 */
package com.elvelin.sirius.adapters.rtb.creative

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.time.Duration

class AdapterRendererSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdapterRendererSettings>() {
    /**
     * Volatile, so a handle stored by one thread is visible to others; if two threads race, the
     * lookup simply runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<AdapterRendererSettings>? = null

    /**
     * The index of each name is the branch number in fromJson: 0 is sCBA, 1 is uSO, 2 is sVDE and
     * 3 is iSA.
     */
    private val options: Options = Options.of("sCBA", "uSO", "sVDE", "iSA")

    private val showCloseButtonAfterAdapter: JsonAdapter<Duration?> =
        moshi.adapter(Duration::class.java, emptySet(), "showCloseButtonAfter")

    /**
     * Shared by uSO and sVDE, which map to non-null Boolean properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "useInlineInstall")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isIgnoreSafeArea")

    override fun fromJson(reader: JsonReader): AdapterRendererSettings {
        var showCloseButtonAfter: Duration? = null
        // These false values are placeholders: a missing key leaves its mask bit set, and the
        // defaults constructor then uses the declared true instead.
        var useInlineInstall: Boolean? = false
        var isSkipDialogEnabled: Boolean? = false
        var isIgnoreSafeArea: Boolean? = null
        // A cleared bit marks a property read from JSON; set bits take the constructor default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    showCloseButtonAfter = showCloseButtonAfterAdapter.fromJson(reader)
                    // The four keys own the bit values 1, 2, 4 and 8, in option order.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A null for this key throws instead of falling back to the default, because
                    // the property type is non-null.
                    useInlineInstall = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "useInlineInstall",
                            "uSO",
                            reader
                        )
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    isSkipDialogEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "isSkipDialogEnabled",
                            "sVDE",
                            reader
                        )
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    isIgnoreSafeArea = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with its four low bits cleared, so it is reached only when every key was read.
        // For example, reading only uSO and iSA clears 2 and 8, leaving -11, which takes the
        // reflective path.
        if (mask0 == -16) {
            return AdapterRendererSettings(
                showCloseButtonAfter = showCloseButtonAfter,
                useInlineInstall = useInlineInstall as Boolean,
                isSkipDialogEnabled = isSkipDialogEnabled as Boolean,
                isIgnoreSafeArea = isIgnoreSafeArea
            )
        }
        // The trailing Int parameter receives the mask, and the marker type keeps this synthetic
        // constructor apart from the declared one.
        val localConstructor: Constructor<AdapterRendererSettings> = this.constructorRef
            ?: AdapterRendererSettings::class.java.getDeclaredConstructor(
                Duration::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For each set bit, the constructor ignores the passed placeholder and uses that
        // property's default; null fills the marker slot.
        return localConstructor.newInstance(
            showCloseButtonAfter,
            useInlineInstall,
            isSkipDialogEnabled,
            isIgnoreSafeArea,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AdapterRendererSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all four keys in a fixed order, using the same names that fromJson reads.
        writer.beginObject()
        writer.name("sCBA")
        showCloseButtonAfterAdapter.toJson(writer, value.showCloseButtonAfter)
        writer.name("uSO")
        booleanAdapter.toJson(writer, value.useInlineInstall)
        writer.name("sVDE")
        booleanAdapter.toJson(writer, value.isSkipDialogEnabled)
        writer.name("iSA")
        nullableBooleanAdapter.toJson(writer, value.isIgnoreSafeArea)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdapterRendererSettings)"
}
