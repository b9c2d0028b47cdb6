package com.cynozo.srickers.wastickerapps;

import java.lang.reflect.AccessibleObject;

/**
 * Used when the Java version is below 9; sets the member accessible directly.
 */
final class LegacyReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
