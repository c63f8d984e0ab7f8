/*
 * Implements InternetReachability with a notifyResult that ignores its result, so passing it to
 * CheckInternet has no visible effect.
 */
package com.weldelin.utills;

import com.weldelin.utills.interfaces.InternetReachability;

public class InternetReachabilityImpl implements InternetReachability {


    @Override
    public void notifyResult(boolean result) {

    }
}
