package app.permission2;

import app.notification.flow.CoroutineBlock;
import kotlin.Unit;

import compose.ScopeSource;

import concurrency.ReferenceHolder;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import datastore.DataStoreEntry;
import datastore.DataStoreRead;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.concurrent.Callable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body whose behavior is chosen by id. Id 0 runs a callback once all permissions are
 * granted, and 1 swaps a launched job into a shared slot. Id 2 resumes a continuation with a
 * Callable's outcome, and 3 compares data store versions.
 */
public final class BackgroundWork extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int id;
    public Object receiver;
    public final Object captured;

    public BackgroundWork(Object obj, Object obj2, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.receiver = obj;
        this.captured = obj2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.id) {
            case 0:
                return new BackgroundWork((Function0) this.receiver, (ScopeSource) this.captured, continuation, 0);
            case 1: {
                // For ids 1 and 3 the argument of create becomes the receiver. Ids 0 and 2 carry
                // the receiver over from this instance.
                BackgroundWork backgroundWork = new BackgroundWork((ReferenceHolder) this.captured, continuation, 1);
                backgroundWork.receiver = obj;
                return backgroundWork;
            }
            case 2:
                return new BackgroundWork((Callable) this.receiver, (CancellableContinuationImpl) this.captured, continuation, 2);
            default: {
                BackgroundWork backgroundWork = new BackgroundWork((DataStoreRead) this.captured, continuation, 3);
                backgroundWork.receiver = obj;
                return backgroundWork;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (id) {
            case 0: {
                // Ids 0 and 2 discard the body's result and return Unit, while ids 1 and 3 return
                // it.
                BackgroundWork backgroundWork = (BackgroundWork) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                backgroundWork.invokeSuspend(unit);
                return unit;
            }
            case 1:
                return ((BackgroundWork) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2: {
                BackgroundWork backgroundWork = (BackgroundWork) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                backgroundWork.invokeSuspend(unit);
                return unit;
            }
            default:
                return ((BackgroundWork) create((DataStoreRead) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object unit = Unit.INSTANCE;
        boolean result = false;
        switch (this.id) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // The callback runs only if all three PermissionState flags are true; otherwise
                // nothing happens.
                if (((PermissionState) ((ScopeSource) this.captured).getValue()).isAllGranted()) {
                    ((Function0) this.receiver).invoke();
                }
                return unit;
            case 1:
                ResultKt.throwOnFailure(obj);
                // The previous task is taken out and handed to the new block; the new job is stored only if the slot is still empty.
                Job job = BuildersKt.launch((CoroutineScope) this.receiver, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CoroutineBlock((Job) ((ReferenceHolder) this.captured).reference.getAndSet(null), (ReferenceHolder) this.captured, null, 5));
                // Returns true only when this job was stored. A non-null slot ends the loop with
                // false. If the slot was emptied between the failed compareAndSet and the read,
                // the store is retried.
                while (true) {
                    if (((ReferenceHolder) this.captured).reference.compareAndSet(null, job)) {
                        result = true;
                        break;
                    }
                    if (((ReferenceHolder) this.captured).reference.get() != null) {
                        break;
                    }
                }
                return Boolean.valueOf(result);
            case 2:
                CancellableContinuationImpl cancellableContinuationImpl = (CancellableContinuationImpl) this.captured;
                ResultKt.throwOnFailure(obj);
                // A Callable that throws resumes the continuation with the failure instead of
                // propagating out of this body.
                try {
                    cancellableContinuationImpl.resumeWith(((Callable) this.receiver).call());
                } catch (Throwable failure) {
                    cancellableContinuationImpl.resumeWith(ResultKt.createFailure(failure));
                }
                return unit;
            default:
                ResultKt.throwOnFailure(obj);
                // True only when the receiver is a DataStoreEntry whose version is at most the
                // captured read's version. For example, versions 3 and 5 give true, and 6 and 5
                // give false.
                return Boolean.valueOf((DataStoreRead) this.receiver instanceof DataStoreEntry && ((DataStoreRead) this.receiver).version <= ((DataStoreRead) this.captured).version ? true : result);
        }
    }

    /**
     * Leaves receiver null; create sets it right after construction.
     */
    public BackgroundWork(Object obj, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.captured = obj;
    }
}
