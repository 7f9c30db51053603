package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

/** A registrar that adds an ad network's parts to the SDK; listed under META-INF/services. */
interface AppRegistrar {
    fun register(appServices: AppServices)
}

/** Holds the SDK's coroutine scope. */
class AppScopeHolder(val scope: CoroutineScope)

/** Keeps the SDK's long-running jobs. */
class JobTracker {
    private val jobs = CopyOnWriteArrayList<Job>()

    fun track(job: Job) {
        jobs += job
        job.invokeOnCompletion { jobs -= job }
    }
}

class ServiceRegistry {
    val jobTracker = JobTracker()
}

/** What an adapter needs from the SDK: the app context and the user's privacy and settings. */
class AdSdk(
    val context: Context,
    val complianceSettings: ComplianceSettings,
    val privacy: PrivacySettings,
    val user: UserSettings,
)

class AppServicesHolder(val adSdk: AdSdk)

/** An ad network's part beside its adapter: its debug tool, initialized when registered. */
interface AdapterModule {
    val debugTool: BaseDebugTool?

    fun init(context: Context)
}

/** The registered adapters and modules, by network id. */
class AdapterRegistry(
    private val context: Context,
    private val eagerAdapterInit: Provider<EagerAdapterInitService>,
) {
    private val adapters = CopyOnWriteArrayList<AdAdapter>()
    val modules = CopyOnWriteArrayList<AdapterModule>()

    fun add(module: AdapterModule) {
        module.init(context)
        modules += module
    }

    fun add(adapter: AdAdapter) {
        adapters += adapter
        eagerAdapterInit.get().run()
    }

    fun find(networkId: String): AdAdapter? = adapters.firstOrNull { it.networkId.equals(networkId, ignoreCase = true) }
}

/** The services that A11AdsImpl, the bridge and the adapter registrars use. */
class AppServices(context: Context, eagerAdapterInit: Provider<EagerAdapterInitService>) {
    val holder = AppScopeHolder(CoroutineScope(SupervisorJob() + Dispatchers.Main))
    val complianceSettings = ComplianceSettings()
    val serviceRegistry = ServiceRegistry()
    val registry = AdapterRegistry(context, eagerAdapterInit)

    @JvmField
    val display = DisplaySettings()

    @JvmField
    val privacy = PrivacySettings()

    @JvmField
    val user = UserSettings()
    val servicesHolder = AppServicesHolder(AdSdk(context, complianceSettings, privacy, user))
}
