package worker.bayar.digital.data.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import worker.bayar.digital.data.model.MutationRequest
import worker.bayar.digital.data.model.MutationStatus
import worker.bayar.digital.data.model.QueuedMutation

/** The retry queue of mutations, kept on the device in SQLite. */
class MutationQueue(context: Context) : SQLiteOpenHelper(context, "mutation_queue.db", null, 1) {
    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE mutation_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, payload TEXT NOT NULL, " +
                "status TEXT NOT NULL, created_at INTEGER NOT NULL)",
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun add(request: MutationRequest): QueuedMutation {
        val now = System.currentTimeMillis()
        val values = ContentValues().apply {
            put("payload", gson.toJson(request))
            put("status", MutationStatus.PENDING.name)
            put("created_at", now)
        }
        return QueuedMutation(writableDatabase.insertOrThrow("mutation_queue", null, values), request, MutationStatus.PENDING, now)
    }

    fun list(statuses: Set<MutationStatus>): List<QueuedMutation> =
        readableDatabase.rawQuery(
            "SELECT id, payload, status, created_at FROM mutation_queue WHERE status IN (${statuses.joinToString { "?" }}) ORDER BY id",
            statuses.map { it.name }.toTypedArray(),
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                QueuedMutation(
                    it.getLong(0), gson.fromJson(it.getString(1), MutationRequest::class.java),
                    MutationStatus.valueOf(it.getString(2)), it.getLong(3),
                )
            }.toList()
        }

    fun setStatus(id: Long, status: MutationStatus) {
        writableDatabase.update("mutation_queue", ContentValues().apply { put("status", status.name) }, "id = ?", arrayOf(id.toString()))
    }

    fun remove(id: Long) {
        writableDatabase.delete("mutation_queue", "id = ?", arrayOf(id.toString()))
    }
}
