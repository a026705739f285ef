package compose

/** A value the composition reads (the screen's current PermissionState). */
class ScopeSource(@Volatile var value: Any?)
