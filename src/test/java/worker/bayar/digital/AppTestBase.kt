package worker.bayar.digital

import android.content.Intent
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.FirebaseMessagingService
import gateway.GatewayServer
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import storage.LocalStore
import worker.bayar.digital.fcm.WorkerFcmMessagingService

/** The host's part: key store stand-in, gateway stand-in on 127.0.0.1, settings, test WorkManager. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: GatewayServer
    val app get() = RuntimeEnvironment.getApplication() as BayarWorkerApp
    val workManager get() = WorkManager.getInstance(app)

    @Before
    fun hostUp() {
        AndroidKeyStoreProvider.install()
        server = GatewayServer(0, "test-key").apply { start() }
        LocalStore.putString("gateway_base_url", server.baseUrl())
        LocalStore.putString("gateway_api_key", "test-key")
        val factory = app.workManagerConfiguration.workerFactory
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build(),
        )
    }

    @After
    fun hostDown() = server.stop()

    /** Delivers a push message (or, with token, a new token) to the service as Android does. */
    fun push(vararg data: Pair<String, String>, token: String? = null) {
        val intent = Intent(app, WorkerFcmMessagingService::class.java)
        if (token != null) intent.setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)
        else intent.setAction(FirebaseMessagingService.ACTION_MESSAGE).apply { data.forEach { putExtra(it.first, it.second) } }
        Robolectric.buildService(WorkerFcmMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /** Waits until the unique work has finished or asked for a retry. */
    fun awaitWork(name: String): WorkInfo {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            val info = workManager.getWorkInfosForUniqueWork(name).get().single()
            if (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0)) return info
            Thread.sleep(10)
        }
        error("work $name did not run")
    }

    fun <W : ListenableWorker> runWorker(worker: Class<W>, vararg input: Pair<String, Any?>): ListenableWorker.Result =
        TestListenableWorkerBuilder.from(app, worker).setWorkerFactory(app.workManagerConfiguration.workerFactory)
            .setInputData(Data.Builder().putAll(mapOf(*input)).build()).build().startWork().get()

    fun eventually(check: () -> Boolean) {
        repeat(500) { if (check()) return; Thread.sleep(10) }
        error("condition not met")
    }
}
