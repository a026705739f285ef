package jvm;

/** Renamed kotlin.jvm.internal.Lambda: extends the real one, so subclasses are Kotlin lambdas. */
public abstract class Lambda extends kotlin.jvm.internal.Lambda<Object> {
    protected Lambda(int arity) {
        super(arity);
    }
}
