/*
 * Holds a generic Java Type in canonical form, together with its raw class and a precomputed hash.
 * The Type comes either from the type argument of an anonymous subclass or from a Type passed to
 * of() or get(). equals and hashCode work on the stored type, so two tokens for the same type
 * compare equal however they were built.
 */
package com.cynozo.srickers.wastickerapps;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final int cachedHash;
    final Type type;
    final Class<? super T> rawType;

    /**
     * Meant for anonymous subclasses such as new TypeToken<List<String>>() {}, where T is read
     * back from the subclass's generic superclass.
     */
    protected TypeToken() {
        this.type = extractTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        // The hash is computed once here, and hashCode only returns it.
        this.cachedHash = this.type.hashCode();
    }

    TypeToken(Type type) {
        // Checked for null, then canonicalized by $Gson$Types.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    static Type extractTypeArgument(Class<?> base) {
        Type superclass = base.getGenericSuperclass();
        // A subclass written without a type argument has a plain Class as superclass, so it is
        // rejected here.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final boolean equals(Object o) {
        // Types are compared with $Gson$Types.equals rather than by identity.
        return (o instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * For example, get(String.class) yields a token whose type and raw type are both String.class.
     */
    public static <T2> TypeToken<T2> get(Class<T2> type) {
        return new TypeToken<>(type);
    }
}
