package com.elvelin.sirius.adapters.rtb.creative

import java.lang.reflect.Constructor

import unnamed.c76
import unnamed.f43
import unnamed.l33
import unnamed.n65
import unnamed.pr1
import unnamed.t13
import unnamed.vr3

class AdapterRendererSettingsJsonAdapter(
    moshi: vr3
) : t13<AdapterRendererSettings>() {
    @Volatile
    private var constructorRef: Constructor<AdapterRendererSettings>? = null

    /**
     * The index each name is read at selects the branch below, so this order must stay in step
     * with the cases.
     */
    private val options: n65 = n65.Y("sCBA", "uSO", "sVDE", "iSA")

    private val showCloseButtonAfterAdapter: t13<pr1?> =
        moshi.b(pr1::class.java, emptySet(), "showCloseButtonAfter")

    private val booleanAdapter: t13<Boolean> =
        moshi.b(Boolean::class.javaPrimitiveType!!, emptySet(), "useInlineInstall")

    private val nullableBooleanAdapter: t13<Boolean?> =
        moshi.b(Boolean::class.javaObjectType, emptySet(), "isIgnoreSafeArea")

    override fun a(reader: l33): AdapterRendererSettings {
        var showCloseButtonAfter: pr1? = null
        // These placeholders are discarded whenever their mask bit stays set, because the
        // constructor then uses its own default.
        var useInlineInstall: Boolean? = false
        var isSkipDialogEnabled: Boolean? = false
        var isIgnoreSafeArea: Boolean? = null
        // A cleared bit marks a property read from JSON; set bits take the constructor default.
        var mask0 = -1
        reader.k()
        while (reader.q()) {
            // A name that is not among the options comes back as -1.
            when (reader.Y(options)) {
                0 -> {
                    // An explicit JSON null is kept as null here, not replaced by the default.
                    showCloseButtonAfter = showCloseButtonAfterAdapter.a(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A JSON null for this non-null field fails the read instead of falling back
                    // to the default.
                    useInlineInstall = booleanAdapter.a(reader)
                        ?: throw c76.l(
                            "useInlineInstall",
                            "uSO",
                            reader
                        )
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    isSkipDialogEnabled = booleanAdapter.a(reader)
                        ?: throw c76.l(
                            "isSkipDialogEnabled",
                            "sVDE",
                            reader
                        )
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    isIgnoreSafeArea = nullableBooleanAdapter.a(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.a0()
                    reader.b0()
                }
            }
        }
        reader.m()
        // -16 means all four low bits are cleared: -1 & ~1 & ~2 & ~4 & ~8 = -16, so every property
        // was read and the primary constructor is enough.
        if (mask0 == -16) {
            return AdapterRendererSettings(
                showCloseButtonAfter = showCloseButtonAfter,
                useInlineInstall = useInlineInstall as Boolean,
                isSkipDialogEnabled = isSkipDialogEnabled as Boolean,
                isIgnoreSafeArea = isIgnoreSafeArea
            )
        }
        // The Int parameter receives mask0, which tells the constructor which positions take
        // defaults. It is looked up once and cached, and a concurrent first call only repeats the
        // lookup.
        val localConstructor: Constructor<AdapterRendererSettings> = this.constructorRef
            ?: AdapterRendererSettings::class.java.getDeclaredConstructor(
                pr1::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                c76.c
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            showCloseButtonAfter,
            useInlineInstall,
            isSkipDialogEnabled,
            isIgnoreSafeArea,
            mask0,
            null
        )
    }

    override fun f(writer: f43, value: AdapterRendererSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.k()
        writer.C("sCBA")
        showCloseButtonAfterAdapter.f(writer, value.showCloseButtonAfter)
        writer.C("uSO")
        booleanAdapter.f(writer, value.useInlineInstall)
        writer.C("sVDE")
        booleanAdapter.f(writer, value.isSkipDialogEnabled)
        writer.C("iSA")
        nullableBooleanAdapter.f(writer, value.isIgnoreSafeArea)
        writer.n()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdapterRendererSettings)"
}
