package app.collect

/**
 * Base for the entry set of a map: membership and removal of entries go through
 * [matchesEntry] and [removeEntry].
 */
internal abstract class EntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    /**
     * Kept final so subclasses change membership only through matchesEntry.
     */
    final override fun contains(element: E): Boolean {
        return matchesEntry(element)
    }

    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean

    /**
     * By default, removal falls back to the set's iterator-based remove.
     */
    open fun removeEntry(entry: Map.Entry<K, V>): Boolean = super.remove(entry as E)

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }
}
