package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.core.util.SparseIntArrayKtKt;
import androidx.core.util.SparseLongArrayKtKt;

import org.junit.Test;

public class SparseArrayTest extends AppTestBase {

    // Keys 2 and 5 are missing with indexOfKey -2 and -3, not -1.
    @Test
    public void intArrayAnswersForPresentAndMissingKeys() {
        SparseIntArray a = new SparseIntArray();
        a.put(1, 10);
        a.put(3, 30);
        assertEquals(30, SparseIntArrayKtKt.getOrElse(a, 3, () -> -1));
        assertEquals(-1, SparseIntArrayKtKt.getOrElse(a, 5, () -> -1));
        assertEquals(-1, SparseIntArrayKtKt.getOrDefault(a, 2, -1));
        assertFalse(SparseIntArrayKtKt.remove(a, 2, 0));
        assertFalse(SparseIntArrayKtKt.remove(a, 3, 31));
        assertTrue(SparseIntArrayKtKt.remove(a, 3, 30));
        assertFalse(SparseIntArrayKtKt.contains(a, 3));
        assertTrue(SparseIntArrayKtKt.contains(a, 1));
    }

    @Test
    public void longArrayAnswersForPresentAndMissingKeys() {
        SparseLongArray a = new SparseLongArray();
        a.put(1, 10L);
        a.put(3, 30L);
        assertEquals(30L, SparseLongArrayKtKt.getOrElse(a, 3, () -> -1L));
        assertEquals(-1L, SparseLongArrayKtKt.getOrElse(a, 5, () -> -1L));
        assertEquals(-1L, SparseLongArrayKtKt.getOrDefault(a, 2, -1L));
        assertFalse(SparseLongArrayKtKt.remove(a, 2, 0L));
        assertTrue(SparseLongArrayKtKt.remove(a, 3, 30L));
        assertFalse(SparseLongArrayKtKt.containsKey(a, 3));
    }
}
