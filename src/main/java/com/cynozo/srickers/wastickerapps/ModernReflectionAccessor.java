package com.cynozo.srickers.wastickerapps;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.AccessibleObject;

/**
 * Used on Java 9 or above: Gson's ReflectionHelper makes the member accessible, or throws
 * JsonIOException telling which member the module system keeps closed.
 */
final class ModernReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ReflectionHelper.makeAccessible(ao);
    }
}
