/*
 * Host tests for the workers that run when the app gets a data message. Each test sets up state in
 * LocalStore, on the test server or in the app, hands push() the message fields, and waits until
 * the named work succeeds. It then checks what the worker left in LocalStore or sent to the
 * server. The last test runs each worker class directly while the server fails and expects a
 * retry.
 */
package worker.bayar.digital

import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo.State.SUCCEEDED
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import fenvatra.DeviceKeySigner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import storage.LocalStore
import worker.bayar.digital.data.model.MutationRequest
import worker.bayar.digital.notification.PaymentNotificationListener
import worker.bayar.digital.worker.ConfigSyncWorker
import worker.bayar.digital.worker.DeviceLifecycleWorker
import worker.bayar.digital.worker.DeviceStatusSyncWorker
import worker.bayar.digital.worker.HealthReportWorker

class ServerWorkersTest : AppTestBase() {
    /**
     * Fails the test unless the named work ends SUCCEEDED, so every later assertion sees what the
     * worker finished doing.
     */
    private fun pushAndRun(work: String, vararg data: Pair<String, String>) {
        push(*data)
        assertEquals(SUCCEEDED, awaitWork(work).state)
    }

    @Test
    fun healthReportCarriesRequestIdAndTheAppsState() = runBlocking {
        // Version 3 with no entries; the report must echo this version as local_config_version.
        LocalStore.saveConfig(3, emptyList())
        PaymentNotificationListener.connected = true
        // While every request answers 503 the submit cannot get through. The assertions below
        // expect this to leave one pending item and last_error_code server_error.
        server.failAllWith(503)
        app.repository.submitMutation(MutationRequest("", "id.bank", postedAt = 1L))
        // Turns the forced failure off so that the health report itself reaches the server.
        server.failAllWith(0)
        pushAndRun("health_report_work", "type" to "worker_health.report_requested", "request_id" to "req-7")
        val report = server.healthReports().single()
        assertEquals("req-7", report["request_id"].asString)
        assertEquals(3, report["local_config_version"].asInt)
        assertEquals(true, report["listener_connected"].asBoolean)
        // Only the listener flag was set and nothing here grants notification access, so the two
        // flags must differ.
        assertEquals(false, report["notification_access_granted"].asBoolean)
        assertEquals(1, report["pending_queue_count"].asInt)
        // Expected <5m even though postedAt is 1, so the age is measured from when the item was
        // queued, not from its posted time.
        assertEquals("<5m", report["oldest_pending_age_bucket"].asString)
        assertEquals("server_error", report["last_error_code"].asString)
    }

    @Test
    fun configSyncKeepsEntriesAndVersionOnce() {
        // id.bank has two patterns, the second tagged with app_version, and id.pay has none. The
        // worker must keep each entry's patterns as a raw JSON array.
        val entries = """[{"package_name":"id.bank","signing_hash":"aa","regex_patterns":[{"regex_pattern":{"amount":"Rp ([0-9.]+)"}},
            {"app_version":"2","regex_pattern":{"amount":"IDR ([0-9]+)"}}]},{"package_name":"id.pay","signing_hash":"bb"}]"""
        server.setConfig(5, JsonParser.parseString(entries).asJsonArray)
        pushAndRun("config_sync_work", "type" to "worker_config.updated", "config_version" to "5")
        assertEquals(5L, LocalStore.configVersion())
        // The entries keep the order the server gave them.
        assertEquals(listOf("id.bank", "id.pay"), LocalStore.configEntries().map { it.packageName })
        assertEquals(2, JsonParser.parseString(LocalStore.configEntries()[0].regexPatternsJson).asJsonArray.size())
        // Same message again: the unchanged version fetches nothing.
        server.setConfig(5, JsonArray())
        pushAndRun("config_sync_work", "type" to "worker_config.updated", "config_version" to "5")
        // Had the worker fetched again, the empty array set just before would have left no
        // entries.
        assertEquals(2, LocalStore.configEntries().size)
    }

    @Test
    fun statusAndLifecycleKeepTheServersActiveFlag() {
        val status = arrayOf("type" to "worker_device.status_changed")
        val lifecycle = arrayOf("type" to "worker_device.lifecycle_changed", "action" to "DEACTIVATED")
        pushAndRun("device_status_sync_work", *status)
        // A newly registered device is active on the server, and the status sync copies that flag.
        assertEquals(true, LocalStore.getBoolean("device_active"))
        pushAndRun("device_lifecycle_work", *lifecycle)
        // A DEACTIVATED action alone does not clear the flag; the worker keeps what the server
        // reports, which is still active.
        assertEquals(true, LocalStore.getBoolean("device_active"))
        server.setDeviceActive(LocalStore.getString("device_id"), false)
        pushAndRun("device_lifecycle_work", *lifecycle)
        assertEquals(false, LocalStore.getBoolean("device_active"))
        // The local flag is forced to true to show that the status sync overwrites it with the
        // server's false.
        LocalStore.putBoolean("device_active", true)
        pushAndRun("device_status_sync_work", *status)
        assertEquals(false, LocalStore.getBoolean("device_active"))
    }

    @Test
    fun revokeDropsKeyAndIdAndTheNextCallRegistersAfresh() = runBlocking {
        // This first call registers the device, so a key pair and a device_id exist before the
        // revoke.
        app.repository.updateFcmToken("t").getOrThrow()
        pushAndRun("device_revoked_work", "type" to "worker_auth.revoked")
        assertFalse(DeviceKeySigner.hasKeyPair())
        assertNull(LocalStore.getString("device_id"))
        app.repository.updateFcmToken("t").getOrThrow()
        // Two registrations in total, because the revoke removed the key and id that the second
        // call would otherwise have reused.
        assertEquals(2, server.registrations())
    }

    @Test
    fun serverErrorMakesEachWorkerRetry() {
        // Every request now answers 500, which each worker must treat as a temporary failure.
        server.failAllWith(500)
        for (worker in listOf(HealthReportWorker::class.java, ConfigSyncWorker::class.java, DeviceStatusSyncWorker::class.java, DeviceLifecycleWorker::class.java)) {
            // Result.retry() instances compare equal, so the returned result can be checked
            // directly.
            assertEquals(Result.retry(), runWorker(worker))
        }
    }
}
