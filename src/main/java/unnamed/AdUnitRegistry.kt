package unnamed

import com.elvelin.mediation.config.adunit.AdUnitConfig
import java.util.concurrent.ConcurrentHashMap

/** The ad units of the config in force, by their id (i). */
class AdUnitRegistry {
    private val units = ConcurrentHashMap<String, AdUnit>()

    /** Puts a config's ad units in force; a unit that stays keeps its loaded ads. */
    fun apply(configs: List<AdUnitConfig>) {
        val ids = configs.map { it.displayName }.toSet()
        units.keys.retainAll(ids)
        for (config in configs) {
            units.compute(config.displayName) { _, unit -> unit?.also { it.config = config } ?: AdUnit(config) }
        }
    }

    operator fun get(id: String): AdUnit? = units[id]

    val ids: Set<String>
        get() = units.keys.toSet()
}
