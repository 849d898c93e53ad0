/*
 * Base for typed view model creation extras, constructible only in this module; Empty returns null
 * for every key.
 */
package app.viewmodel

public abstract class CreationExtras internal constructor() {

    public interface Key<T>

    public abstract operator fun <T> get(key: Key<T>): T?

    internal val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    public object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
