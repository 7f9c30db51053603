package unnamed

import android.content.Context
import com.elvelin.mediation.config.A11Config
import com.elvelin.sirius.core.json.SdkJson

/** The last fetched config, as JSON in the SDK's preferences. */
class ConfigCache(context: Context) {
    private val prefs = context.getSharedPreferences("a11_config_cache", Context.MODE_PRIVATE)

    fun read(): String? = prefs.getString(KEY, null)

    fun write(json: String) {
        prefs.edit().putString(KEY, json).apply()
    }

    private companion object {
        const val KEY = "config"
    }
}

interface PersistenceService {
    fun saveConfig(config: A11Config)

    /** The cached config, or null when there is none or it was fetched for another SDK or app version. */
    fun loadConfig(): A11Config?
}

class PersistenceServiceImpl : PersistenceService {
    lateinit var configCache: ConfigCache
    lateinit var environmentInfo: EnvironmentInfo

    private val adapter = SdkJson.moshi.adapter(A11Config::class.java)

    override fun saveConfig(config: A11Config) {
        config.sdkVersion = environmentInfo.sdkVersion
        config.appVersion = environmentInfo.appVersion
        configCache.write(adapter.toJson(config))
    }

    override fun loadConfig(): A11Config? {
        val json = configCache.read() ?: return null
        val config = runCatching { adapter.fromJson(json) }.getOrNull() ?: return null
        if (config.sdkVersion != environmentInfo.sdkVersion || config.appVersion != environmentInfo.appVersion) return null
        return config
    }
}
