package worker.bayar.digital

import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import storage.LocalStore
import worker.bayar.digital.worker.FcmTokenUpdateWorker

class PushWorkTest : AppTestBase() {
    private fun spec(name: String) = workManager.getWorkInfosForUniqueWork(name).get().single()
        .let { WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(it.id.toString())!! }

    @Test
    fun eachTypeGivesOneUniqueWorkWithItsInput() {
        push("type" to "worker_config.updated", "config_version" to "42")
        assertEquals(42L, spec("config_sync_work").input.getLong("config_version", 0))
        push("type" to "worker_config.updated", "config_version" to "abc")
        assertEquals(-1L, spec("config_sync_work").input.getLong("config_version", 0))
        push("type" to "worker_device.lifecycle_changed")
        assertEquals("UNKNOWN", spec("device_lifecycle_work").input.getString("action"))
        push("type" to "worker_auth.revoked")
        assertEquals("auth_revoked", spec("device_revoked_work").input.getString("reason"))
        push("type" to "worker_health.report_requested", "request_id" to "r-1")
        assertEquals("r-1", spec("health_report_work").input.getString("request_id"))
        push("type" to "worker_device.status_changed", "is_active" to "true")
        spec("device_status_sync_work")
        push("type" to "worker_queue.flush")
        val flush = workManager.getWorkInfosForUniqueWork("queue_flush_work").get().single()
        push("type" to "worker_queue.flush")
        // KEEP: the waiting flush is not replaced.
        assertEquals(flush.id, workManager.getWorkInfosForUniqueWork("queue_flush_work").get().single().id)
        assertEquals(NetworkType.CONNECTED, spec("queue_flush_work").constraints.requiredNetworkType)
    }

    @Test
    fun unknownOrMissingTypeEnqueuesNothing() {
        push("type" to "worker_other.event")
        push("request_id" to "r-1")
        assertTrue(WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getAllWorkSpecIds().isEmpty())
    }

    @Test
    fun newTokenReachesTheServerAsThisDevicesToken() {
        push(token = "token-1")
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork("fcm_token_update_work").state)
        assertEquals("token-1", server.devices().single().get("fcm_token").asString)
    }

    @Test
    fun tokenWorkerFailsWithoutTokenAndRetriesOnServerError() {
        assertEquals(Result.failure(), runWorker(FcmTokenUpdateWorker::class.java))
        LocalStore.putString("fcm_token", "token-2")
        server.failAllWith(500)
        assertEquals(Result.retry(), runWorker(FcmTokenUpdateWorker::class.java))
    }
}
