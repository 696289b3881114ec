/*
 * Calls the androidx core-ktx extension functions on SparseIntArray and SparseLongArray from Java
 * through their Kotlin file classes. Each test stores keys 1 and 3 and then checks the lookups,
 * the two-argument remove and the contains checks for present and missing keys.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.core.util.SparseIntArrayKt;
import androidx.core.util.SparseLongArrayKt;

import org.junit.Test;

public class SparseArrayTest extends AppTestBase {

    // Keys 2 and 5 are missing with indexOfKey -2 and -3, not -1.
    @Test
    public void intArrayAnswersForPresentAndMissingKeys() {
        SparseIntArray a = new SparseIntArray();
        a.put(1, 10);
        a.put(3, 30);
        assertEquals(30, SparseIntArrayKt.getOrElse(a, 3, () -> -1));
        // The fallback lambda runs only for a missing key.
        assertEquals(-1, SparseIntArrayKt.getOrElse(a, 5, () -> -1));
        assertEquals(-1, SparseIntArrayKt.getOrDefault(a, 2, -1));
        // The two-argument remove deletes an entry only when the key is present and the value is
        // equal. The missing key 2 and the wrong value 31 both return false and leave the array as
        // it was.
        assertFalse(SparseIntArrayKt.remove(a, 2, 0));
        assertFalse(SparseIntArrayKt.remove(a, 3, 31));
        assertTrue(SparseIntArrayKt.remove(a, 3, 30));
        assertFalse(SparseIntArrayKt.contains(a, 3));
        assertTrue(SparseIntArrayKt.contains(a, 1));
    }

    @Test
    public void longArrayAnswersForPresentAndMissingKeys() {
        SparseLongArray a = new SparseLongArray();
        a.put(1, 10L);
        a.put(3, 30L);
        assertEquals(30L, SparseLongArrayKt.getOrElse(a, 3, () -> -1L));
        assertEquals(-1L, SparseLongArrayKt.getOrElse(a, 5, () -> -1L));
        assertEquals(-1L, SparseLongArrayKt.getOrDefault(a, 2, -1L));
        assertFalse(SparseLongArrayKt.remove(a, 2, 0L));
        // After the matching remove, key 3 is gone.
        assertTrue(SparseLongArrayKt.remove(a, 3, 30L));
        assertFalse(SparseLongArrayKt.containsKey(a, 3));
    }
}
