package concurrency;

import java.util.concurrent.atomic.AtomicReference;

/** A shared slot for the running task. */
public final class ReferenceHolder {
    public final AtomicReference<Object> reference = new AtomicReference<>();
}
