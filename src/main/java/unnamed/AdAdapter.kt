package unnamed

import android.content.Context
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig

/** A network adapter, registered by its network id (an adapter config's nI). */
interface AdAdapter {
    val networkId: String

    /** Initializes the network once, with the settings of [config], an adapter config that names it; later calls do nothing. */
    fun ensureInitialized(context: Context, config: AdAdapterConfig)

    /** Loads one ad, or throws [AdLoadException]. */
    suspend fun load(request: AdRequest): NetworkAd
}
