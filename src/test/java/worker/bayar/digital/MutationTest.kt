package worker.bayar.digital

import android.app.Notification
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import storage.LocalStore
import worker.bayar.digital.data.local.MutationQueue
import worker.bayar.digital.data.model.MutationStatus
import worker.bayar.digital.data.model.WorkerConfigLocalEntry
import worker.bayar.digital.notification.PaymentNotificationListener
import worker.bayar.digital.worker.NotificationRetryWorker
import java.security.MessageDigest

class MutationTest : AppTestBase() {
    private val certificate = "3082010a0282010100c0ffee"
    private val hash = MessageDigest.getInstance("SHA-256").digest(Signature(certificate).toByteArray()).joinToString("") { "%02x".format(it) }
    private val listener by lazy { Robolectric.buildService(PaymentNotificationListener::class.java).create().get() }
    private val queue get() = app.repository.getRetryableQueue()

    private fun install(certificate: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "id.bank"
        versionName = "2.0"
        signatures = arrayOf(Signature(certificate))
        applicationInfo = ApplicationInfo().apply { packageName = "id.bank" }
    })

    private fun post(pkg: String = "id.bank", text: String = "Dana masuk Rp 50.000") {
        val notification = Notification.Builder(app, "bank").setContentTitle("Transfer").setContentText(text).build()
        listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 1700L))
    }

    @Before
    fun bankApp() {
        install(certificate)
        val patterns = """[{"regex_pattern":{"amount":"Rp ?([0-9.]+)"}}]"""
        server.setConfig(1, JsonParser.parseString("""[{"package_name":"id.bank","signing_hash":"$hash","regex_patterns":$patterns}]""").asJsonArray)
        LocalStore.saveConfig(1, listOf(WorkerConfigLocalEntry("id.bank", hash, patterns)))
    }

    @Test
    fun configuredPaymentNotificationReachesTheServerOnly() {
        post(pkg = "id.other")
        post(text = "Promo hari ini")
        install("3082010a0282010100badbad")
        post()
        install(certificate)
        post()
        eventually { server.mutations().isNotEmpty() && queue.isEmpty() }
        val mutation = server.mutations().single()
        assertEquals(LocalStore.getString("device_id"), mutation["device_id"].asString)
        assertEquals(listOf("id.bank", "Transfer", "Dana masuk Rp 50.000", "1700", hash, "2.0"),
            listOf("package_name", "title", "body", "posted_at", "signing_hash", "app_version").map { mutation[it].asString })
        assertEquals(36, mutation["client_mutation_id"].asString.length)
    }

    private fun queueTwoWhileDown() {
        server.failAllWith(503)
        post()
        post()
        eventually { queue.count { it.status == MutationStatus.FAILED } == 2 }
        server.failAllWith(0)
    }

    private fun flush() {
        push("type" to "worker_queue.flush")
        val work = workManager.getWorkInfosForUniqueWork("queue_flush_work").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        assertEquals(SUCCEEDED, awaitWork("queue_flush_work").state)
    }

    @Test
    fun queuedWhileDownThenFlushedOnce() {
        queueTwoWhileDown()
        flush()
        assertEquals(2, server.mutations().map { it["client_mutation_id"].asString }.distinct().size)
        assertEquals(emptyList<Any>(), queue)
    }

    @Test
    fun refusedForGoodEndsBlockedAndTheFlushEnds() = runBlocking {
        app.repository.updateFcmToken("t").getOrThrow()
        queueTwoWhileDown()
        server.setDeviceActive(LocalStore.getString("device_id"), false)
        flush()
        assertEquals(2, MutationQueue(app).list(setOf(MutationStatus.BLOCKED)).size)
    }

    @Test
    fun retryWorkerSendsOneQueuedMutationAndRetriesWhileDown() {
        server.failAllWith(503)
        post()
        eventually { queue.size == 1 && queue[0].status == MutationStatus.FAILED }
        assertEquals(Result.retry(), runWorker(NotificationRetryWorker::class.java))
        server.failAllWith(0)
        assertEquals(Result.success(), runWorker(NotificationRetryWorker::class.java))
        assertEquals(1, server.mutations().size)
    }
}
