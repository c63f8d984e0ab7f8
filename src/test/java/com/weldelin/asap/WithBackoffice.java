package com.weldelin.asap;

import com.weldelin.backoffice.Backoffice;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Each test class gets a fresh backoffice replacement, with the server setting pointed at it. */
abstract class WithBackoffice {
    /**
     * Static so the class-level hooks can set it; a later test class overwrites it.
     */
    static Backoffice backoffice;

    @BeforeClass
    public static void startBackoffice() throws Exception {
        backoffice = TestHost.startBackoffice();
    }

    @AfterClass
    public static void stopBackoffice() {
        backoffice.stop();
    }
}
