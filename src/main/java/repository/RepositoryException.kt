package repository

/** What a failed gateway call gave: its kind, the server's (or a local) code and message. */
data class RepositoryError(val kind: ErrorKind, val code: String, val message: String?)

class RepositoryException(val error: RepositoryError) : Exception("${error.code}: ${error.message}")

/** True for a failure worth retrying: a RepositoryException of kind TRANSIENT. */
val Throwable?.isTransient: Boolean get() = (this as? RepositoryException)?.error?.kind == ErrorKind.TRANSIENT
