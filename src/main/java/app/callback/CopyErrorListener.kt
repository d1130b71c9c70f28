/*
 * One-method callback for a single result, usable as a Kotlin lambda.
 */
package app.callback

/**
 * A result handed back once.
 */
fun interface CopyErrorListener<T> {
    fun onResult(result: T)
}
