// Stand-in for fastokhttp's CachePolicyMode: the cache policies HttpCache names.
package com.superman.fastokhttp.core;

/**
 * Stand-in for fastokhttp's CachePolicyMode: the cache policies HttpCache names.
 */
public enum CachePolicyMode {
    /** Always ask the network, never answer from the cache. */
    POLICY_ONLY_NETWORK
}
