package unnamed

import android.content.Context
import com.elvelin.mediation.config.A11Config
import com.elvelin.mediation.config.AdapterInitType

/**
 * With an EAGER config, initializes each registered adapter that the config names as soon as the
 * config is applied or the adapter registered; with LAZY an adapter is initialized at its first load.
 */
class EagerAdapterInitService(
    private val context: Context,
    private val registry: AdapterRegistry,
) {
    @Volatile
    private var config: A11Config? = null

    fun run(config: A11Config? = this.config) {
        this.config = config
        if (config == null || config.adapterInitType != AdapterInitType.EAGER) return
        config.adUnits
            .mapNotNull { it.adCall }
            .flatMap { it.adapterConfigs() }
            .distinctBy { it.acSDKId }
            .forEach { adapterConfig -> registry.find(adapterConfig.acSDKId)?.ensureInitialized(context, adapterConfig) }
    }
}
