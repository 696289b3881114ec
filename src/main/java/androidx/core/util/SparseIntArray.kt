package androidx.core.util

import android.util.SparseIntArray

/**
 * Read through size() on each access, so it always reflects the current entry count.
 */
inline val SparseIntArray.size: Int
    inline get() = size()

inline fun SparseIntArray.contains(key: Int): Boolean = indexOfKey(key) >= 0

inline fun SparseIntArray.containsKey(key: Int): Boolean = indexOfKey(key) >= 0

/**
 * Linear scan over values, unlike the key lookups, which use binary search.
 */
inline fun SparseIntArray.containsValue(value: Int): Boolean = indexOfValue(value) != -1

inline fun SparseIntArray.getOrElse(key: Int, defaultValue: () -> Int): Int {
  val index = indexOfKey(key)
  return if (index >= 0) valueAt(index) else defaultValue()
}

inline fun SparseIntArray.getOrDefault(key: Int, defaultValue: Int): Int = get(key, defaultValue)

inline fun SparseIntArray.forEach(action: (key: Int, value: Int) -> Unit) {
  // Visits entries in ascending key order. Adding or removing entries inside action shifts the
  // indices.
  for (index in 0 until size) {
    action(keyAt(index), valueAt(index))
  }
}

inline val SparseIntArray.isEmpty: Boolean
  inline get() = size == 0

inline val SparseIntArray.isNotEmpty: Boolean
  inline get() = size != 0

inline fun SparseIntArray.keyIterator(): IntIterator = object : IntIterator() {
  var index = 0

  // size is re-read on every call, so entries added or removed mid-iteration change which keys are
  // returned.
  override fun hasNext(): Boolean = index < size

  override fun nextInt(): Int = keyAt(index++)
}

inline fun SparseIntArray.valueIterator(): IntIterator = object : IntIterator() {
  var index = 0

  override fun hasNext(): Boolean = index < size

  override fun nextInt(): Int = valueAt(index++)
}

/**
 * Returns a new [SparseIntArray] containing all key-value pairs from both original and [other] arrays.
 * If one of original array contains the same key as key in [other] array, the value from [other]
 * array is used.
 */
inline operator fun SparseIntArray.plus(other: SparseIntArray): SparseIntArray =
    SparseIntArray(size + other.size).also {
      // Copied before other so that other's values win on shared keys. The capacity is an upper
      // bound, e.g. 3 + 2 entries with one shared key leaves one slot unused.
      it.putAll(this)
      it.putAll(other)
    }

/**
 * Puts all key-value pairs from an [other] array into a this array.
 */
inline fun SparseIntArray.putAll(other: SparseIntArray) {
  for (index in 0 until other.size) {
    this@putAll.put(other.keyAt(index), other.valueAt(index))
  }
}

/**
 * Removes an entry for the specified [key] only if it is mapped to the specified [value].
 *
 * @return `true` if the entry has been removed, or `false` if the entry has not been changed.
 */
inline fun SparseIntArray.remove(key: Int, value: Int): Boolean {
  val index = indexOfKey(key)
  return if (index >= 0 && value == valueAt(index)) {
    removeAt(index)
    true
  } else false
}

inline operator fun SparseIntArray.set(key: Int, value: Int) {
  put(key, value)
}
