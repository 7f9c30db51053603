/*
 * Bootstraps the SDK. init records the app key and builds one process-wide runtime, creating it
 * only if none exists yet. It copies the runtime's services into the fields below and publishes
 * the runtime to RuntimeState so background workers can use it. It then sets compliance and
 * persistence and starts the chosen config mode. Last, it launches adapter registration, which
 * finds registrars through ServiceLoader on the IO dispatcher. A registrar that fails to load or
 * register is logged and skipped, and the rest still run.
 */
package com.elvelin.sirius

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdUnitRegistry
import unnamed.AppComponentHolder
import unnamed.AppRegistrar
import unnamed.AppServices
import unnamed.ConfigForegroundObserver
import unnamed.ConfigMode
import unnamed.ConfigModeOffline
import unnamed.ConfigModeRemote
import unnamed.ConfigModeWithDefault
import unnamed.ConfigRefreshSchedulerImpl
import unnamed.ConfigService
import unnamed.ConfigServiceImpl
import unnamed.EagerAdapterInitService
import unnamed.EnvironmentInfo
import unnamed.Logs
import unnamed.PersistenceService
import unnamed.PersistenceServiceImpl
import unnamed.RuntimeModule
import unnamed.RuntimeState
import unnamed.SdkGlobals
import unnamed.SdkLogger
import unnamed.ServiceModule
import unnamed.SiriusRuntime
import unnamed.SiriusRuntimeHolder
import unnamed.TaskExecutorService
import unnamed.TelemetryService
import unnamed.withTag

/**
 * Wires the SDK runtime during [init] and registers the ad adapters.
 */
@Keep
open class A11AdsImpl {

    // ═══════════════════════════════════════════════════════════════════════
    // State (populated from SiriusRuntime dependency providers during init)
    // ═══════════════════════════════════════════════════════════════════════

    lateinit var adUnitRegistry: AdUnitRegistry

    /**
     * Every lateinit field is assigned only inside init, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appServices: AppServices
    lateinit var context: Context
    lateinit var taskExecutorService: TaskExecutorService
    lateinit var configService: ConfigService
    lateinit var persistenceService: PersistenceService
    lateinit var environmentInfo: EnvironmentInfo
    lateinit var telemetryService: TelemetryService
    lateinit var eagerAdapterInitService: EagerAdapterInitService
    /**
     * Unlike the other fields, this is not taken from the runtime; init sets it to
     * Dispatchers.Main.
     */
    lateinit var mainDispatcher: CoroutineDispatcher

    /**
     * Reads appServices on every access, so it throws until init has assigned it.
     */
    internal val coroutineScope: CoroutineScope
        get() = appServices.holder.scope

    // ═══════════════════════════════════════════════════════════════════════
    // Initialization
    // ═══════════════════════════════════════════════════════════════════════

    open fun init(
        applicationContext: Context,
        appKey: String,
        isChildDirected: Boolean?,
        configMode: ConfigMode,
    ) {
        // Runs on every init call, even when a runtime already exists and is reused.
        SdkGlobals.setAppKey(appKey)

        // Create the runtime once; later calls reuse it
        val runtime =
            SiriusRuntimeHolder.runtime ?: synchronized(SiriusRuntimeHolder) {
                // Re-read under the lock so two threads that both saw null cannot each build a
                // runtime. Passing applicationContext.applicationContext means the long-lived
                // runtime keeps the application context, not the caller's context.
                SiriusRuntimeHolder.runtime
                    ?: SiriusRuntime(
                        RuntimeModule(17),
                        ServiceModule(26),
                        applicationContext.applicationContext,
                    ).also { SiriusRuntimeHolder.runtime = it }
            }

        // Populate A11AdsImpl state from dependency providers
        this.adUnitRegistry = runtime.adUnitRegistry.get()
        this.context = runtime.context
        this.appServices = runtime.appServices.get()
        this.taskExecutorService = runtime.taskExecutor.get()
        this.configService = runtime.configService.get()
        this.persistenceService = runtime.persistence.get()
        // This comes from AppComponentHolder.component rather than from the runtime, so that
        // component must already be set up.
        this.environmentInfo = AppComponentHolder.component.environmentInfoProvider.get()
        this.telemetryService = runtime.telemetry.get()
        this.eagerAdapterInitService = runtime.eagerAdapterInit.get()
        this.mainDispatcher = Dispatchers.Main

        // Publish to global state so workers and other consumers can access the runtime
        RuntimeState.runtime = runtime
        // The runtime is assigned before ready is set. Workers check ready first and then call
        // error() if runtime is null.
        RuntimeState.ready = true

        // Init A11Debug if it is on the classpath
        initA11DebugIfPresent(applicationContext)

        val complianceSettings = appServices.complianceSettings
        Logs.get().info("isChildDirected: $isChildDirected")
        // A null isChildDirected is passed through unchanged after being logged.
        complianceSettings.setChildDirected(isChildDirected)

        // Wire config cache into PersistenceService now that all components are ready
        val configCache = AppComponentHolder.component.configCacheProvider.get()
        // These casts assume the runtime supplies the Impl classes; any other implementation
        // throws ClassCastException here.
        val persistenceService = this.persistenceService as PersistenceServiceImpl
        persistenceService.configCache = configCache
        // Assigned only after every provider has been resolved above.
        persistenceService.environmentInfo = environmentInfo

        val configService = this.configService as ConfigServiceImpl
        ConfigServiceImpl.log("initialize(${configMode::class.simpleName}) - Entry")
        when (configMode) {
            is ConfigModeOffline -> {
                // Config is supplied by the app: no fetching or scheduled refreshes
                configService.isOfflineMode = true
                (configService.refreshScheduler as ConfigRefreshSchedulerImpl).cancel()
                // The refresh scheduler is cancelled first, so no scheduled refresh replaces the
                // config supplied by the app.
                configService.applyConfig(configMode.config)
            }
            is ConfigModeWithDefault -> {
                // The default is applied only when no cached config loads, so a cached config
                // always wins over the default.
                if (!configService.loadCachedConfig()) {
                    configService.applyConfig(configMode.defaultConfig)
                }
                // The fetch runs in the background, so init returns without waiting on the
                // network.
                configService.scope.launch(configService.dispatcher) {
                    configService.fetchConfig()
                }
                // LifecycleRegistry requires addObserver on the main thread, so in this mode init
                // must be called from the main thread.
                ProcessLifecycleOwner.get().lifecycle.addObserver(ConfigForegroundObserver(configService))
            }
            ConfigModeRemote -> {
                // The result is ignored here. If no cache exists, no config is applied until the
                // fetch finishes.
                configService.loadCachedConfig()
                configService.scope.launch(configService.dispatcher) {
                    configService.fetchConfig()
                }
                ProcessLifecycleOwner.get().lifecycle.addObserver(ConfigForegroundObserver(configService))
            }
        }
        ConfigServiceImpl.log("initialize - Exit")

        val serviceRegistry = appServices.serviceRegistry
        // The job is handed to jobTracker, so registration is tracked rather than left
        // fire-and-forget.
        serviceRegistry.jobTracker.track(
            coroutineScope.launch {
                // This runs in the coroutineScope of appServices, after the config setup above has
                // started.
                loadAdProviders(appServices)
            },
        )
    }

    // ═══════════════════════════════════════════════════════════════════════
    // AppRegistrar orchestration
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Loads the adapter registrars off the main thread and registers them.
     */
    internal suspend fun loadAdProviders(appServices: AppServices) {
        // ServiceLoader reads the service files from the classpath, which is blocking I/O, so the
        // work runs on Dispatchers.IO.
        withContext(Dispatchers.IO) {
            val registrars = ServiceLoader.load(AppRegistrar::class.java).iterator()
            registerAdapters(registrars, appServices)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Adapter registration
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Registers every adapter registrar from [registrars] with [appServices],
     * logging registrars that fail to load or register.
     */
    internal fun registerAdapters(
        registrars: Iterator<AppRegistrar>,
        appServices: AppServices,
    ) {
        // The loop ends either when registrars are exhausted or when scanning fails, since both
        // make hasNextRegistrar return false.
        while (hasNextRegistrar(registrars)) {
            val registrar =
                try {
                    // ServiceLoader instantiates each class lazily here. A listed class that
                    // cannot be loaded throws ServiceConfigurationError, and continue moves on to
                    // the next entry.
                    registrars.next()
                } catch (t: ServiceConfigurationError) {
                    SdkLogger.withTag("init").error(t, "Could not load an adapter registrar")
                    continue
                }
            // runCatching catches any Throwable from one registrar, so a failing adapter is logged
            // by class name and the remaining ones are still registered.
            runCatching {
                registrar.register(appServices)
            }.onFailure { t ->
                SdkLogger.withTag("init").error(t, "Adapter registrar ${registrar.javaClass.name} failed")
            }
        }
    }

    /**
     * Wraps the lazy iterator scan so a malformed service entry
     * doesn't escape [registerAdapters].
     */
    private fun hasNextRegistrar(registrars: Iterator<AppRegistrar>): Boolean =
        runCatching { registrars.hasNext() }.getOrElse { t ->
            SdkLogger.withTag("init").error(t, "Could not read the adapter registrar service files")
            // Returning false ends the registration loop, so entries after an unreadable service
            // file are not reached.
            false
        }

    /**
     * Initializes the optional A11Debug module through reflection when it is on the classpath.
     */
    private fun initA11DebugIfPresent(applicationContext: Context) {
        runCatching {
            // The class is looked up by name so this module has no compile-time dependency on
            // A11Debug.
            val clazz = Class.forName("com.elvelin.sirius.sdk.A11Debug")
            // Reading the static INSTANCE field with a null receiver gets the singleton that init
            // is invoked on.
            val instance = clazz.getField("INSTANCE").get(null)
            clazz
                .getMethod("init", Context::class.java)
                .invoke(instance, applicationContext)
        }.onFailure { t ->
            if (t !is ClassNotFoundException) {
                // ClassNotFoundException just means the module is absent and is not logged.
                // Missing members or an exception thrown by init are logged.
                SdkLogger.withTag("init").error(t, "Could not init A11Debug!")
            }
        }
    }
}
