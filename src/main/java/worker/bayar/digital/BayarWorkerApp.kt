package worker.bayar.digital

import android.app.Application
import android.app.Service
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import events.WorkerFcmMessagingService_GeneratedInjector
import inject.WorkerInject
import notification.repository.NotificationRepository
import storage.LocalStore

/**
 * The app: opens the local store and the repository, gives WorkManager a factory for the
 * @WorkerInject workers, and hands Hilt its component by hand (no annotation processor here).
 */
class BayarWorkerApp : Application(), Configuration.Provider, GeneratedComponentManager<Any> {
    lateinit var repository: NotificationRepository
        private set

    private val component = AppComponent()

    override fun onCreate() {
        super.onCreate()
        LocalStore.init(this)
        repository = NotificationRepository(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(InjectingWorkerFactory(repository)).build()

    override fun generatedComponent(): Any = component

    /** Builds each @WorkerInject worker with the repository; other workers are left to the default factory. */
    class InjectingWorkerFactory(private val repository: NotificationRepository) : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
            val workerClass = Class.forName(workerClassName)
            if (!workerClass.isAnnotationPresent(WorkerInject::class.java)) return null
            return workerClass.getConstructor(Context::class.java, WorkerParameters::class.java, NotificationRepository::class.java)
                .newInstance(appContext, workerParameters, repository) as ListenableWorker
        }
    }

    private class AppComponent : GeneratedComponent, ServiceComponentManager.ServiceComponentBuilderEntryPoint {
        override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
            override fun service(service: Service): ServiceComponentBuilder = this

            override fun build(): ServiceComponent = ServiceInjector()
        }
    }

    private class ServiceInjector : ServiceComponent, WorkerFcmMessagingService_GeneratedInjector
}
