/*
 * Callback contract through which a reachability check reports its boolean result.
 */
package com.weldelin.utills.interfaces;

public interface InternetReachability {
    void notifyResult(boolean result);
}
