package pool

/**
 * Simple, non-thread-safe implementation of [Pool] backed by a fixed-size array.
 */
open class BoundedPool<T : Any>(maxPoolSize: Int) : Pool<T> {

    /**
     * Array of objects stored in this pool for immediate use.
     */
    val elements: Array<Any?>

    /**
     * Current count of available objects in this pool.
     */
    var count: Int

    init {
        // Zero or negative sizes fail here with IllegalArgumentException.
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        elements = arrayOfNulls(maxPoolSize)
        count = 0
    }

    /**
     * Takes the most recently released instance first, so the pool behaves as a stack.
     */
    override fun acquire(): T? {
        return if (count > 0) {
            val lastIndex = count - 1
            val instance = elements[lastIndex] as T

            elements[lastIndex] = null // We should not hold references
            count -= 1

            instance
        } else {
            // pool is empty - nothing to aquire
            null
        }
    }

    /**
     * The duplicate check compares identity, not equals, and throws IllegalStateException. A full
     * pool returns false and keeps no reference to the instance.
     */
    override fun release(instance: T): Boolean {
        // Check that the pool does not contain already released instance
        for (i in 0 until count) {
            check(elements[i] !== instance) { "Already in the pool!" }
        }

        return if (count < elements.size) {
            // let's add instance to the pool
            elements[count] = instance
            count += 1
            true
        } else {
            // The pool is full - nothing have done
            false
        }
    }
}
