package unnamed

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import configserver.ConfigServer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A fresh SDK process for each test, with the config server stand-in on loopback. */
class RuntimeFixture {
    val app: Application = RuntimeEnvironment.getApplication()
    val folder: Path = Files.createTempDirectory("configs")
    private val server: ConfigServer
    val host: String

    /** A loopback port that nothing listens on. */
    val deadHost = "http://127.0.0.1:1"

    init {
        Files.copy(Paths.get("stubs/config-server/demo-app-key.json"), folder.resolve("demo-app-key.json"))
        Files.writeString(folder.resolve("not-a-config.json"), "[1, 2, 3]")
        server = ConfigServer(0, folder)
        host = "http://127.0.0.1:${server.start()}"
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        restart()
        SdkGlobals.hostUrls = listOf(host)
    }

    /** Forgets the runtime, as a new process would. */
    fun restart() {
        SiriusRuntimeHolder.runtime = null
        RuntimeState.runtime = null
        RuntimeState.ready = false
    }

    /** Runs the main looper until [done] holds, for the SDK's background work. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun stop() {
        server.stop()
    }
}
