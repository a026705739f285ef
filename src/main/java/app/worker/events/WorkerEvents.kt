package app.worker.events

class ConfigUpdatedEvent(@JvmField val configVersion: Long?) : WorkerEvent

class HealthReportRequestedEvent(@JvmField val requestId: String?) : WorkerEvent

class DeviceLifecycleChangedEvent(@JvmField val deviceId: String?, @JvmField val action: String?) : WorkerEvent

class QueueFlushEvent(@JvmField val reason: String?) : WorkerEvent

class DeviceStatusChangedEvent(@JvmField val deviceId: String?, @JvmField val isActive: Boolean?) : WorkerEvent

class AuthRevokedEvent(@JvmField val reason: String?) : WorkerEvent
