package com.cynozo.srickers.wastickerapps;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    /**
     * Picked once at class load: Java 9 or above gets ModernReflectionAccessor, below 9 the
     * legacy one.
     */
    private static final ReflectionAccessor accessor = (JavaVersion.getMajorJavaVersion() >= 9 ? new ModernReflectionAccessor() : new LegacyReflectionAccessor());

    public abstract void makeAccessible(AccessibleObject ao);

    public static ReflectionAccessor getAccessor() {
        return accessor;
    }
}
