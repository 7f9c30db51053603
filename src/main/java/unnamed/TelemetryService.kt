package unnamed

import com.elvelin.mediation.config.A11Config
import com.elvelin.mediation.config.telemetry.TelemetryConfig
import com.elvelin.sirius.a11.telemetry.payload.FailureEventPayload
import com.elvelin.sirius.a11.telemetry.payload.InitEventPayload
import com.elvelin.sirius.a11.telemetry.payload.LifecycleAdInfoPayload
import com.elvelin.sirius.a11.telemetry.payload.LifecycleEventDataPayload
import com.elvelin.sirius.a11.telemetry.payload.LifecycleEventPayload
import com.elvelin.sirius.core.json.SdkJson
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Posts telemetry payloads as JSON to the config's endpoint, for the event ids the config lists; pPI is the game's user id. */
class TelemetryService(
    private val environment: EnvironmentInfo,
    private val executor: TaskExecutorService,
    private val user: UserSettings,
) {
    @Volatile
    private var config: TelemetryConfig? = null

    @Volatile
    private var variant: String? = null
    private val sequence = AtomicLong()
    private val initSent = AtomicBoolean()

    /** Takes the telemetry settings of an applied config; the first one sends the init event. */
    fun configure(config: A11Config) {
        this.config = config.telemetryConfig
        variant = config.variant
        if (config.telemetryConfig?.endpoint != null && !initSent.getAndSet(true)) {
            val payload =
                InitEventPayload(
                    sequenceNumber = sequence.incrementAndGet(), appKey = SdkGlobals.appKey,
                    sdkVersion = environment.sdkVersion, appId = environment.appId, appVersion = environment.appVersion,
                    userId = environment.userId, variant = variant, publisherProvidedId = user.userId,
                    deviceMake = environment.deviceMake,
                    deviceModel = environment.deviceModel, deviceOsVersion = environment.deviceOsVersion,
                    deviceWidth = environment.deviceWidth, deviceHeight = environment.deviceHeight,
                    deviceLanguage = environment.deviceLanguage,
                )
            post(payload.eventId, InitEventPayload::class.java, payload)
        }
    }

    /** The config server answered a fetch as a bad request. */
    fun reportBadRequest(data: Map<String, String>) {
        val payload =
            FailureEventPayload(
                sequenceNumber = sequence.incrementAndGet(), appKey = SdkGlobals.appKey, sdkVersion = environment.sdkVersion,
                appId = environment.appId, appVersion = environment.appVersion, userId = environment.userId, data = data,
                publisherProvidedId = user.userId,
            )
        post(payload.eventId, FailureEventPayload::class.java, payload)
    }

    /** An ad event: [eventId] such as "ad-loaded", with the ad's price when there is one. */
    fun reportAdEvent(
        eventId: String,
        adUnit: String,
        sdkAdapter: String? = null,
        adAdapterId: String? = null,
        failReason: String? = null,
        revenue: Double? = null,
        currency: String? = null,
        valuationMethod: String? = null,
        externalPrice: Double? = null,
    ) {
        val adInfo = revenue?.let { LifecycleAdInfoPayload(valuationMethod, it, currency, sdkAdapter) }
        val data = externalPrice?.let { LifecycleEventDataPayload(externalPrice = it) }
        val payload =
            LifecycleEventPayload(
                eventId = eventId, sequenceNumber = sequence.incrementAndGet(), adUnit = adUnit, sdkAdapter = sdkAdapter,
                adAdapterId = adAdapterId, failReason = failReason, adInfo = adInfo, data = data, appKey = SdkGlobals.appKey,
                sdkVersion = environment.sdkVersion, appId = environment.appId, appVersion = environment.appVersion,
                userId = environment.userId, variant = variant, publisherProvidedId = user.userId,
            )
        post(eventId, LifecycleEventPayload::class.java, payload)
    }

    private fun <T> post(eventId: String, type: Class<T>, payload: T) {
        val telemetry = config ?: return
        val endpoint = telemetry.endpoint ?: return
        if (eventId !in telemetry.telemetryEventIds) return
        val body = SdkJson.moshi.adapter(type).toJson(payload)
        executor.execute {
            runCatching {
                val connection = URL(endpoint).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
                connection.responseCode.also { connection.disconnect() }
            }.onFailure { LoggerFactory.get(LogContext.DEFAULT, "telemetry").warn("could not post $eventId: $it") }
        }
    }
}
