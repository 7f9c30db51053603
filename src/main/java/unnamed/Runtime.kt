package unnamed

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Provider

/** Settings of the runtime's core parts; the number is the module's given version. */
class RuntimeModule(val version: Int)

/** Settings of the runtime's services; the number is the module's given version. */
class ServiceModule(val version: Int)

/** A provider that builds its value once, on first get. */
internal class SingleProvider<T>(create: () -> T) : Provider<T> {
    private val value by lazy(create)

    override fun get(): T = value
}

/** The SDK runtime: one per process, wiring the services that A11AdsImpl and the workers use. */
class SiriusRuntime(
    val runtimeModule: RuntimeModule,
    val serviceModule: ServiceModule,
    val context: Context,
) {
    init {
        AppComponentHolder.component = AppComponent(context)
    }

    val adUnitRegistry: Provider<AdUnitRegistry> = SingleProvider { AdUnitRegistry() }
    val appServices: Provider<AppServices> = SingleProvider { AppServices(context, eagerAdapterInit) }
    val taskExecutor: Provider<TaskExecutorService> = SingleProvider { TaskExecutorService() }
    val persistence: Provider<PersistenceService> = SingleProvider { PersistenceServiceImpl() }
    val telemetry: Provider<TelemetryService> =
        SingleProvider {
            TelemetryService(AppComponentHolder.component.environmentInfoProvider.get(), taskExecutor.get(), appServices.get().user)
        }
    val configRefreshScheduler: Provider<ConfigRefreshScheduler> = SingleProvider { ConfigRefreshSchedulerImpl(context) }
    val eagerAdapterInit: Provider<EagerAdapterInitService> =
        SingleProvider { EagerAdapterInitService(context, appServices.get().registry) }
    val configService: Provider<ConfigService> =
        SingleProvider {
            ConfigServiceImpl(
                context,
                persistence.get(),
                configRefreshScheduler.get(),
                adUnitRegistry.get(),
                telemetry.get(),
                eagerAdapterInit.get(),
            )
        }
}

/** Holds the runtime that A11AdsImpl builds once. */
object SiriusRuntimeHolder {
    @Volatile
    var runtime: SiriusRuntime? = null
}

/** What the workers read: the runtime, and whether init has published it. */
object RuntimeState {
    @Volatile
    var runtime: SiriusRuntime? = null

    @Volatile
    var ready: Boolean = false
}

/** Values the whole SDK reads: the app key and the config hosts the app passed at init. */
object SdkGlobals {
    @Volatile
    var appKey: String = ""
        private set

    @Volatile
    var hostUrls: List<String> = emptyList()

    fun setAppKey(appKey: String) {
        this.appKey = appKey
    }
}

/** The app-level parts that outlive a runtime: environment info and the config cache. */
class AppComponent(context: Context) {
    val environmentInfoProvider: Provider<EnvironmentInfo> = SingleProvider { EnvironmentInfo(context) }
    val configCacheProvider: Provider<ConfigCache> = SingleProvider { ConfigCache(context) }
}

/** Holds the app component of the runtime in force. */
object AppComponentHolder {
    @Volatile
    lateinit var component: AppComponent
}

/** Runs the SDK's background work (telemetry posts) off the main thread. */
class TaskExecutorService {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "a11-tasks").apply { isDaemon = true } }

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }
}

/** A11AdsImpl's "Logs.get()": the SDK's general log. */
object Logs {
    fun get(): TagLogger = LoggerFactory.get(LogContext.DEFAULT, "sdk")
}

/** A11AdsImpl's "SdkLogger.withTag(tag)". */
object SdkLogger

fun SdkLogger.withTag(tag: String): TagLogger = LoggerFactory.get(LogContext.DEFAULT, tag)
