package app.util;

/** Stand-in for the renamed Kotlin "no when branch matched" error; extends the real one. */
public final class NothingValueException extends kotlin.NoWhenBranchMatchedException {
}
