package unnamed

import com.squareup.moshi.JsonDataException

/** How a yield optimizer discovers prices; the kinds match PriceDiscoveryConfig's sub-configs. */
enum class PriceDiscoveryType {
    FIXED,
    HYBRID_DYNAMIC,
    FIXED_HYBRID,
    UNIVERSAL_HYBRID,
    ADMOB_PRO,
}

/** The role of an adapter config (its fI). */
enum class FactoryImplementation {
    NETWORK,
    HB_LOADER,
    HB_RENDERER,
    ;

    companion object {
        /** Matches the name in any case; an unknown name gives null. */
        fun parse(value: String): FactoryImplementation? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

/** Which context an adapter loads its ads with (an adapter config's cM). */
enum class ContextMode {
    APPLICATION,
    ACTIVITY,
}

/** Rejects a config element that can't stand. */
object Reporter {
    fun report(message: String): Nothing {
        LoggerFactory.get(LogContext.DEFAULT, "config").warn(message)
        throw JsonDataException(message)
    }
}

object Preconditions {
    fun fail(message: String): Nothing = throw NullPointerException(message)
}

object StringFormats {
    fun build(capacity: Int, text: String): String = StringBuilder(capacity).append(text).toString()
}
