package com.mirivio.park_car;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
