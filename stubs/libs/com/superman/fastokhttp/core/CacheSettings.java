// Stand-in for fastokhttp's CacheSettings: the global switch HttpCache.install() sets.
package com.superman.fastokhttp.core;

/**
 * Stand-in for fastokhttp's CacheSettings: the global switch HttpCache.install() sets.
 */
public class CacheSettings {
    public static boolean enableCache;
}
