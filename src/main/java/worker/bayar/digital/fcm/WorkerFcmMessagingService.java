/*
 * Receives Firebase Cloud Messaging data messages, maps the "type" field to one of six event
 * classes, and turns each recognised event into a single named WorkManager job for a matching
 * worker. Message fields are parsed into the event first, and then only some of them are copied
 * into the job's input Data. Five job names use REPLACE, so a newer message supersedes a pending
 * job. Queue flush uses KEEP plus a network constraint. onCreate binds the service to its Hilt
 * component once, through a lazily created ServiceComponentManager. onNewToken hands rotated
 * tokens to FcmTokenUpdateWorker.
 */
package worker.bayar.digital.fcm;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dagger.hilt.android.AndroidEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import app.worker.events.AuthRevokedEvent;
import app.worker.events.ConfigUpdatedEvent;
import app.worker.events.DeviceLifecycleChangedEvent;
import app.worker.events.DeviceStatusChangedEvent;
import app.worker.events.HealthReportRequestedEvent;
import app.worker.events.QueueFlushEvent;
import app.worker.events.WorkerEvent;
import events.WorkerFcmMessagingService_GeneratedInjector;

import java.util.Map;

import kotlin.text.StringsKt;

import worker.bayar.digital.worker.ConfigSyncWorker;
import worker.bayar.digital.worker.DeviceLifecycleWorker;
import worker.bayar.digital.worker.DeviceRevokedWorker;
import worker.bayar.digital.worker.DeviceStatusSyncWorker;
import worker.bayar.digital.worker.FcmTokenUpdateWorker;
import worker.bayar.digital.worker.HealthReportWorker;
import worker.bayar.digital.worker.QueueFlushWorker;

@AndroidEntryPoint
public final class WorkerFcmMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {

    /**
     * It is created on first use under double-checked locking. It is volatile so a manager
     * published by one thread is fully visible to the others.
     */
    public volatile ServiceComponentManager componentManager;

    public final Object lock = new Object();
    /**
     * It is set on the first onCreate so that the component binding below runs at most once per
     * instance. It is a plain field, not guarded by the lock.
     */
    public boolean injected = false;

    @Override
    public final void onCreate() {
        if (!this.injected) {
            this.injected = true;
            // Nothing to inject; the casts only bind this service to its generated component
            WorkerFcmMessagingService_GeneratedInjector injector = (WorkerFcmMessagingService_GeneratedInjector) generatedComponent();
            WorkerFcmMessagingService service = (WorkerFcmMessagingService) UnsafeCasts.unsafeCast(this);
        }
        super.onCreate();
    }

    /**
     * The outer null check skips the lock once the manager exists. The inner check stops two
     * threads that both passed the outer check from creating two managers.
     */
    @Override
    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // A message with no "type" key, including one with an empty data map, falls through to a
        // null event: no job is enqueued and only the log lines run.
        Map<String, String> data = message.getData();
        String type = data.get("type");
        // This stays null unless the type is recognised, and the log line then prints "unknown".
        String eventName = null;
        WorkerEvent event;
        if (type != null) {
            switch (type) {
                case "worker_config.updated":
                    {
                        String configVersion = data.get("config_version");
                        // The parse is lenient. "42" gives 42L, while "v42", "" or a missing key
                        // gives null, which the dispatch below turns into -1.
                        Long version = configVersion != null ? StringsKt.toLongOrNull(configVersion) : null;
                        event = new ConfigUpdatedEvent(version);
                        break;
                    }
                case "worker_health.report_requested":
                    {
                        String requestId = data.get("request_id");
                        event = new HealthReportRequestedEvent(requestId);
                        break;
                    }
                case "worker_device.lifecycle_changed":
                    {
                        String deviceId = data.get("device_id");
                        String action = data.get("action");
                        event = new DeviceLifecycleChangedEvent(deviceId, action);
                        break;
                    }
                case "worker_queue.flush":
                    {
                        String reason = data.get("reason");
                        event = new QueueFlushEvent(reason);
                        break;
                    }
                case "worker_device.status_changed":
                    {
                        String deviceId = data.get("device_id");
                        String isActiveValue = data.get("is_active");
                        Boolean isActive;
                        // The match is exact and case-sensitive. Only "true" and "false" map to a
                        // Boolean; "TRUE", "1" or a missing key give null.
                        if (isActiveValue != null) {
                            if (isActiveValue.equals("true")) {
                                isActive = Boolean.TRUE;
                            } else if (isActiveValue.equals("false")) {
                                isActive = Boolean.FALSE;
                            } else {
                                isActive = null;
                            }
                        } else {
                            isActive = null;
                        }
                        event = new DeviceStatusChangedEvent(deviceId, isActive);
                        break;
                    }
                case "worker_auth.revoked":
                    {
                        String reason = data.get("reason");
                        event = new AuthRevokedEvent(reason);
                        break;
                    }
                default:
                    event = null;
                    break;
            }
        } else {
            event = null;
        }
        if (event != null) {
            eventName = event.getClass().getSimpleName();
        }
        // A recognised message logs its class name, for example "Received worker FCM event:
        // ConfigUpdatedEvent".
        Log.i("WorkerFcm", "Received worker FCM event: ".concat(eventName == null ? "unknown" : eventName));
        // Each branch below returns right after enqueuing, so a message starts at most one job.
        // This branch sends no input data, so the parsed device id and active flag do not reach
        // the worker.
        if (event instanceof DeviceStatusChangedEvent) {
            Context applicationContext = getApplicationContext();
            // REPLACE cancels any unfinished job under this name. Several status messages arriving
            // close together therefore leave only the latest job.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("device_status_sync_work", ExistingWorkPolicy.REPLACE, new OneTimeWorkRequest.Builder(DeviceStatusSyncWorker.class).build());
            return;
        }
        if (event instanceof DeviceLifecycleChangedEvent) {
            DeviceLifecycleChangedEvent lifecycleEvent = (DeviceLifecycleChangedEvent) event;
            Context applicationContext = getApplicationContext();
            String action = lifecycleEvent.action;
            // A missing action becomes "UNKNOWN". The parsed device id is not forwarded.
            String actionValue = action == null ? "UNKNOWN" : action;
            Data inputData = new Data.Builder().putString("action", actionValue).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DeviceLifecycleWorker.class).setInputData(inputData).build();
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("device_lifecycle_work", ExistingWorkPolicy.REPLACE, request);
            return;
        }
        if (event instanceof ConfigUpdatedEvent) {
            Context applicationContext = getApplicationContext();
            Long configVersion = ((ConfigUpdatedEvent) event).configVersion;
            // Data cannot hold a null long, so an absent or unparseable version is sent as -1. A
            // message with "17" sends 17.
            long version = configVersion != null ? configVersion.longValue() : -1L;
            Data inputData = new Data.Builder().putLong("config_version", version).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ConfigSyncWorker.class).setInputData(inputData).build();
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("config_sync_work", ExistingWorkPolicy.REPLACE, request);
            return;
        }
        if (event instanceof QueueFlushEvent) {
            Context applicationContext = getApplicationContext();
            WorkManager workManager = WorkManager.getInstance(applicationContext);
            // Queue flush is the only branch that sets constraints. It is also the only one that
            // keeps work already waiting under its name instead of replacing it.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // Under KEEP, a flush that is still enqueued or running absorbs later requests. Three
            // flush messages received while offline yield one job, which starts once a network is
            // connected.
            workManager.enqueueUniqueWork("queue_flush_work", ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(QueueFlushWorker.class).setConstraints(constraints).build());
            return;
        }
        if (event instanceof AuthRevokedEvent) {
            Context applicationContext = getApplicationContext();
            String reason = ((AuthRevokedEvent) event).reason;
            // A missing reason falls back to "auth_revoked", so the worker always receives a
            // reason string.
            String reasonValue = reason == null ? "auth_revoked" : reason;
            Data inputData = new Data.Builder().putString("reason", reasonValue).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DeviceRevokedWorker.class).setInputData(inputData).build();
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("device_revoked_work", ExistingWorkPolicy.REPLACE, request);
            return;
        }
        if (event instanceof HealthReportRequestedEvent) {
            Context applicationContext = getApplicationContext();
            String requestId = ((HealthReportRequestedEvent) event).requestId;
            // The request id is passed exactly as received, even when the message had no
            // request_id.
            Data inputData = new Data.Builder().putString("request_id", requestId).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(HealthReportWorker.class).setInputData(inputData).build();
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("health_report_work", ExistingWorkPolicy.REPLACE, request);
            return;
        }
        // This branch is reached only for a null event, because every recognised event type
        // returns above.
        if (event == null) {
            Log.w("WorkerFcm", "Ignoring unknown worker FCM event");
        }
    }

    @Override
    public final void onNewToken(String token) {
        // The token itself is kept out of the log. It is handed to FcmTokenUpdateWorker together with the
        // application context.
        Log.i("WorkerFcm", "FCM token rotated");
        Context applicationContext = getApplicationContext();
        // The raw token is passed on without any check. The scheduling itself happens inside
        // FcmTokenUpdateWorker.enqueue.
        FcmTokenUpdateWorker.enqueue(applicationContext, token);
    }
}
