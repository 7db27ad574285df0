package device

import android.os.SystemClock

/** Holds the last value put for ttlMillis; after that it no longer counts as held. */
class TimedValueCache<T>(private val ttlMillis: Long) {
    @Volatile
    private var value: T? = null

    @Volatile
    private var putAt: Long? = null

    val hasValue: Boolean
        get() = ageMillis() < ttlMillis

    /** Milliseconds since the last put; Long.MAX_VALUE before the first. */
    fun ageMillis(): Long = putAt?.let { SystemClock.elapsedRealtime() - it } ?: Long.MAX_VALUE

    fun put(v: T) {
        value = v
        putAt = SystemClock.elapsedRealtime()
    }

    fun get(): T? = value
}
