/*
 * Holds the push-message permission name as a string constant under Manifest.permission.
 */
package com.belrimex.chargingOperation;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.belrimex.chargingOperation.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
