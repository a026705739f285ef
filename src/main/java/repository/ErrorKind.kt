package repository

/** How a failed gateway call is classified: only TRANSIENT failures are worth retrying. */
enum class ErrorKind {
    /** No answer (network error) or a 5xx: the same call may succeed later. */
    TRANSIENT,

    /** 401 or 403: the key, signature or device is refused. */
    UNAUTHORIZED,

    /** Any other refusal: the request itself is not accepted. */
    REJECTED,
}
