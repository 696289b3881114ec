package androidx.core.util

import android.os.Build
import android.util.SparseLongArray
import androidx.annotation.RequiresApi

/**
 * Returns the number of key-pair values in this array.
 */
@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline val SparseLongArray.size: Int
  inline get() = size()

/**
 * Returns `true` if the array contains the specified [key].
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.contains(key: Int): Boolean = indexOfKey(key) >= 0

/**
 * Returns `true` if the array contains the specified [key].
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.containsKey(key: Int): Boolean = indexOfKey(key) >= 0

/**
 * Returns `true` if the array contains a mapping to the specified [value].
 *
 * @param value The value whose presence in the [SparseLongArray] is being tested
 * @return true if the specified value exists in the array
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.containsValue(value: Long): Boolean = indexOfValue(value) != -1

/**
 * Returns the value for the specified [key], or [defaultValue] if no value for the key exists.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.getOrElse(key: Int, defaultValue: () -> Long): Long {
  val index = indexOfKey(key)
  return if (index >= 0) valueAt(index) else defaultValue()
}

/**
 * Returns the value for the specified [key], or [defaultValue] if no value for the key exists.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.getOrDefault(key: Int, defaultValue: Long): Long {
  // Returns defaultValue when key has no mapping; the array is not changed.
  return get(key, defaultValue)
}

/**
 * Performs the given [action] on each entry.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.forEach(action: (key: Int, value: Long) -> Unit) {
  // Indices run in ascending key order. Mutating the array inside action shifts indices, so
  // entries may be skipped or visited twice.
  for (index in 0 until size) {
      action(keyAt(index), valueAt(index))
  }
}

/**
 * Returns `true` if the array contains no key-value pairs.
 */
@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline val SparseLongArray.isEmpty: Boolean
  inline get() = size == 0

/**
 * Returns `true` if the array contains at least one key-value pair.
 */
@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline val SparseLongArray.isNotEmpty: Boolean
  inline get() = size != 0

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.keyIterator(): IntIterator = object : IntIterator() {
  var index = 0

  // hasNext re-reads size each call, so removing entries during iteration makes the iterator stop
  // early or skip keys.
  override fun hasNext(): Boolean = index < size

  override fun nextInt(): Int = keyAt(index++)
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.valueIterator(): LongIterator = object : LongIterator() {
  var index = 0

  // Same live-size behaviour as keyIterator. Values come out in ascending key order, not insertion
  // order.
  override fun hasNext(): Boolean = index < size

  override fun nextLong(): Long = valueAt(index++)
}

/**
 * Returns a new [SparseLongArray] containing all key-value pairs from both original and [other] arrays.
 * If one of original array contains the same key as key in [other] array, the value from [other]
 * array is used.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline operator fun SparseLongArray.plus(other: SparseLongArray): SparseLongArray =
    SparseLongArray(size + other.size).also {
      // Order matters: other is put last, so for a shared key its value replaces this one's.
      // Capacity size + other.size is only a hint; e.g. 4 + 3 with two shared keys holds 5
      // entries.
      it.putAll(this)
      it.putAll(other)
    }

/**
 * Puts all key-value pairs from an [other] array into a this array.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.putAll(other: SparseLongArray) {
  // Each put keeps keys sorted, and an existing key is overwritten, never duplicated.
  for (index in 0 until other.size) {
    this@putAll.put(other.keyAt(index), other.valueAt(index))
  }
}

/**
 * Removes an entry for the specified [key] only if it is mapped to the specified [value].
 *
 * @return `true` if the entry has been removed, or `false` if the entry has not been changed.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline fun SparseLongArray.remove(key: Int, value: Long): Boolean {
    val index = indexOfKey(key)
    return if (index >= 0 && value == valueAt(index)) {
        removeAt(index)
    true
    } else false
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
inline operator fun SparseLongArray.set(key: Int, value: Long) {
    // Inserts or overwrites; the array stays sorted by key.
    put(key, value)
}
