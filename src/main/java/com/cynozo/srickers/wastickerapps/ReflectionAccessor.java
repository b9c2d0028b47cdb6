package com.cynozo.srickers.wastickerapps;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    /**
     * Picked once at class load: API level 9 or above gets ModernReflectionAccessor, below 9 the
     * legacy one.
     */
    private static final ReflectionAccessor accessor = (!(AndroidVersion.getApiLevel() < 9) ? new ModernReflectionAccessor() : new LegacyReflectionAccessor());

    public abstract void makeAccessible(AccessibleObject ao);

    public static ReflectionAccessor getAccessor() {
        return accessor;
    }
}
