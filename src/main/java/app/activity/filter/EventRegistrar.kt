/*
 * Keeps the registered subscribers in a set guarded by its own lock. Registration order is kept,
 * and registering the same object a second time is ignored.
 */
package app.activity.filter

/**
 * The screen parts marked @Subscribe that are shown now; they take the ActivityFilter rules
 * posted for their class.
 */
object EventRegistrar {
    private val subscribers = LinkedHashSet<Any>()

    fun register(subscriber: Any) {
        synchronized(subscribers) { subscribers.add(subscriber) }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscribers) { subscribers.remove(subscriber) }
    }
}
