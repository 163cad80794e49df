/*
 * Keeps one custom permission name as a string constant for code that needs it.
 */
package com.mirivio.park_car;

public final class Manifest
{
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
