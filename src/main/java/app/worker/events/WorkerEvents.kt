package app.worker.events

import S1.u_2

class ConfigUpdatedEvent(@JvmField val configVersion: Long?) : u_2

class HealthReportRequestedEvent(@JvmField val requestId: String?) : u_2

class DeviceLifecycleChangedEvent(@JvmField val deviceId: String?, @JvmField val action: String?) : u_2

class QueueFlushEvent(@JvmField val reason: String?) : u_2

class DeviceStatusChangedEvent(@JvmField val deviceId: String?, @JvmField val isActive: Boolean?) : u_2

class AuthRevokedEvent(@JvmField val reason: String?) : u_2
