package signal

/** Something a coroutine waits on until it is resumed. */
interface Signal
