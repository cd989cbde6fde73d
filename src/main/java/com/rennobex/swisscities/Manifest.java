/*
 * Holds the app's maps receive permission name as a constant.
 */
package com.rennobex.swisscities;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.rennobex.swisscities.permission.MAPS_RECEIVE";
    }
}
