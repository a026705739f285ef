package inject

/** Marks a worker built by the app's WorkerFactory with the NotificationRepository. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class WorkerInject
