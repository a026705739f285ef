package functions;

/** Renamed kotlin.jvm.functions.Function2: a real Kotlin function of two arguments. */
public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
