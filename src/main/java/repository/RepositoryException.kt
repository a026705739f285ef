package repository

/** What a failed gateway call gave: its kind, the server's (or a local) code and message. */
data class RepositoryError(val kind: ErrorKind, val code: String, val message: String?)

class RepositoryException(val error: RepositoryError) : Exception("${error.code}: ${error.message}")
