package app.worker.events;

/** A worker event carried by a push message. */
public interface WorkerEvent {
}
