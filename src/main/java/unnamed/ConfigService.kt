package unnamed

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.mediation.config.A11Config
import com.elvelin.sirius.core.json.SdkJson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where init takes the config from. */
sealed interface ConfigMode

/** The app supplies the config; nothing is fetched. */
class ConfigModeOffline(val config: A11Config) : ConfigMode

/** A cached config, else this default, until a fetch brings a new one. */
class ConfigModeWithDefault(val defaultConfig: A11Config) : ConfigMode

/** A cached config, if any, until a fetch brings a new one. */
object ConfigModeRemote : ConfigMode

enum class ConfigErrorCode {
    /** The server refused the app key. */
    APP_KEY_MISMATCH,
    FETCH_TIMEOUT,
    NO_NETWORK,
    FETCH_FAILED_IO,

    /** The server answered the request as a bad one. */
    BAD_REQUEST,

    /** The body that came back is not a config. */
    INVALID_CONFIG,
}

class ConfigError(val code: ConfigErrorCode, val message: String)

sealed interface ConfigOutcome

class ConfigLoaded(val config: A11Config) : ConfigOutcome

class ConfigFailure(val error: ConfigError) : ConfigOutcome

/** The config in force. */
class ConfigHolder {
    val config = MutableStateFlow<A11Config?>(null)
}

interface ConfigService {
    val configHolder: ConfigHolder
}

class ConfigServiceImpl(
    private val context: Context,
    private val persistence: PersistenceService,
    val refreshScheduler: ConfigRefreshScheduler,
    private val adUnitRegistry: AdUnitRegistry,
    private val telemetry: TelemetryService,
    private val eagerAdapterInit: EagerAdapterInitService,
) : ConfigService {
    override val configHolder = ConfigHolder()

    /** The outcome of each fetch. */
    val outcomes = MutableSharedFlow<ConfigOutcome>(replay = 1)

    @Volatile
    var isOfflineMode = false

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val configAdapter = SdkJson.moshi.adapter(A11Config::class.java)

    /** Puts a config in force: its ad units, its refresh, its telemetry and the eager adapters. */
    fun applyConfig(config: A11Config) {
        log("applyConfig(${config.adUnits.size} ad units, variant=${config.variant})")
        configHolder.config.value = config
        adUnitRegistry.apply(config.adUnits)
        telemetry.configure(config)
        if (!isOfflineMode) {
            refreshScheduler.scheduleRefresh(context, config.refreshIntervalMs())
        }
        eagerAdapterInit.run(config)
    }

    /** Applies the cached config; false when there is none for this app and SDK version. */
    fun loadCachedConfig(): Boolean {
        val cached = persistence.loadConfig() ?: return false
        applyConfig(cached)
        return true
    }

    /** Fetches the config from each host in turn until one answers, and applies what it sends. */
    suspend fun fetchConfig(): ConfigOutcome =
        withContext(dispatcher) {
            val outcome = fetchFromHosts()
            outcomes.emit(outcome)
            when (outcome) {
                is ConfigLoaded -> {
                    persistence.saveConfig(outcome.config)
                    applyConfig(outcome.config)
                }
                is ConfigFailure -> {
                    log("fetchConfig failed: ${outcome.error.code} ${outcome.error.message}")
                    if (outcome.error.code in RETRYABLE) {
                        val retryMs = configHolder.config.value?.configRetryInterval?.inWholeMilliseconds ?: DEFAULT_RETRY_INTERVAL_MS
                        refreshScheduler.scheduleRetry(context, retryMs)
                    }
                }
            }
            outcome
        }

    private fun fetchFromHosts(): ConfigOutcome {
        if (!isConnected()) return failure(ConfigErrorCode.NO_NETWORK, "no network")
        val appKey = SdkGlobals.appKey
        var last: ConfigOutcome = failure(ConfigErrorCode.FETCH_FAILED_IO, "no config host")
        for (host in SdkGlobals.hostUrls) {
            val url = URL("${host.trimEnd('/')}/config?appKey=${URLEncoder.encode(appKey, "UTF-8")}")
            last =
                try {
                    fetchOnce(url) ?: continue
                } catch (e: SocketTimeoutException) {
                    failure(ConfigErrorCode.FETCH_TIMEOUT, "$url: ${e.message}")
                } catch (e: IOException) {
                    failure(ConfigErrorCode.FETCH_FAILED_IO, "$url: ${e.message}")
                }
            // A host that answered ends the search; one that could not be reached passes to the next.
            if (last is ConfigLoaded || (last as ConfigFailure).error.code !in RETRYABLE) return last
        }
        return last
    }

    private fun fetchOnce(url: URL): ConfigOutcome? {
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            return when (val status = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    val config = runCatching { configAdapter.fromJson(body) }.getOrNull()
                    if (config != null) ConfigLoaded(config) else failure(ConfigErrorCode.INVALID_CONFIG, "$url: not a config")
                }
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND ->
                    failure(ConfigErrorCode.APP_KEY_MISMATCH, "$url: app key refused ($status)")
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    telemetry.reportBadRequest(mapOf("url" to url.toString(), "status" to status.toString()))
                    failure(ConfigErrorCode.BAD_REQUEST, "$url: bad request")
                }
                else -> failure(ConfigErrorCode.FETCH_FAILED_IO, "$url: HTTP $status")
            }
        } finally {
            connection.disconnect()
        }
    }

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    private fun failure(code: ConfigErrorCode, message: String) = ConfigFailure(ConfigError(code, message))

    companion object {
        const val DEFAULT_REFRESH_INTERVAL_MS = 3_600_000L
        const val DEFAULT_RETRY_INTERVAL_MS = 60_000L
        private const val TIMEOUT_MS = 10_000
        private val RETRYABLE = setOf(ConfigErrorCode.FETCH_TIMEOUT, ConfigErrorCode.NO_NETWORK, ConfigErrorCode.FETCH_FAILED_IO)

        fun log(message: String) {
            LoggerFactory.get(LogContext.DEFAULT, "config").info(message)
        }
    }
}

internal fun A11Config.refreshIntervalMs(): Long =
    configRefreshInterval?.inWholeMilliseconds ?: ConfigServiceImpl.DEFAULT_REFRESH_INTERVAL_MS

/** Fetches when the app comes to the foreground with a config older than its refresh interval. */
class ConfigForegroundObserver(private val configService: ConfigServiceImpl) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        val config = configService.configHolder.config.value
        if (config == null || System.currentTimeMillis() - config.lastFetchedAt > config.refreshIntervalMs()) {
            configService.scope.launch(configService.dispatcher) { configService.fetchConfig() }
        }
    }
}
