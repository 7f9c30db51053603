package unnamed

import android.content.Context

/** A network adapter, registered by its network id (an adapter config's nI). */
interface AdAdapter {
    val networkId: String

    /** Initializes the network once; later calls do nothing. */
    fun ensureInitialized(context: Context)

    /** Loads one ad, or throws [AdLoadException]. */
    suspend fun load(request: AdRequest): NetworkAd
}
