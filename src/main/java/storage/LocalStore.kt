package storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import worker.bayar.digital.data.model.WorkerConfigLocalEntry

/**
 * Key-value store kept on the device (shared preferences): the push token, the device id and its
 * active flag, the gateway settings, the worker config and the last ack and error.
 */
object LocalStore {
    private lateinit var preferences: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        preferences = context.getSharedPreferences("worker_local_store", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    /** A null value removes the key. */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getLong(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0) else null

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getBoolean(key: String): Boolean? = if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()

    fun configVersion(): Long = getLong("config_version") ?: 0L

    fun configEntries(): List<WorkerConfigLocalEntry> = getString("config_entries")
        ?.let { gson.fromJson(it, object : TypeToken<List<WorkerConfigLocalEntry>>() {}.type) } ?: emptyList()

    fun saveConfig(version: Long, entries: List<WorkerConfigLocalEntry>) {
        preferences.edit().putString("config_entries", gson.toJson(entries)).putLong("config_version", version).apply()
    }
}
