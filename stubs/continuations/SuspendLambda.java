package continuations;

import kotlin.coroutines.Continuation;

/** Renamed kotlin.coroutines.jvm.internal.SuspendLambda: extends the real one, so subclasses are suspend lambdas. */
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    @SuppressWarnings("unchecked")
    protected SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }
}
