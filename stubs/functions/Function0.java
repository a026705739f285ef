package functions;

/** Renamed kotlin.jvm.functions.Function0: a real Kotlin function of no arguments. */
public interface Function0 extends kotlin.jvm.functions.Function0<Object> {
}
