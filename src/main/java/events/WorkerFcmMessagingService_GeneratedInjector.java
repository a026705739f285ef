package events;

/** What the push service's Hilt component is cast to; the service has nothing to inject. */
public interface WorkerFcmMessagingService_GeneratedInjector {
}
