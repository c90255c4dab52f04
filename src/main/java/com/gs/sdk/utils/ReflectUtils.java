/*
 * Fluent reflection helper that wraps a class together with the object that calls go to. reflect
 * starts with the class itself as the object, newInstance swaps in a new instance, method invokes
 * on the current object and may move on to its result, and get ends the chain. Each step returns a
 * new wrapper or this, and every lookup or invocation failure becomes a RuntimeException.
 */
package com.gs.sdk.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Small reflection chain: reflect(class) → newInstance(..) / method(..) → get(). Failures throw
 * RuntimeException.
 */
public class ReflectUtils {

    private final Class<?> type;
    /**
     * Right after reflect this is the Class itself, so calling get at that point returns the
     * class.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return new ReflectUtils(cls, cls);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public ReflectUtils newInstance(Object... args) {
        // The first declared constructor whose parameters accept the arguments wins, in whatever
        // order getDeclaredConstructors gives, so two overloads that both fit are not ranked.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    Object instance = constructor.newInstance(args);
                    return new ReflectUtils(type, instance);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no constructor of " + type.getName() + " for the arguments");
    }

    /**
     * Calls a method of the held object, or a static one when only the class is held. The
     * result is held next (a void method keeps the current object).
     */
    public ReflectUtils method(String name, Object... args) {
        // Walks up the superclasses, so inherited private and protected methods are found as well.
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        Object target = Modifier.isStatic(m.getModifiers()) ? null : object;
                        Object result = m.invoke(target, args);
                        // The next wrapper's type is the result's runtime class, so later calls
                        // search that class rather than the declared return type.
                        return m.getReturnType() == void.class || result == null
                                ? this : new ReflectUtils(result.getClass(), result);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name + " in " + type.getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // A primitive parameter takes its boxed type (an int[1]'s element is an Integer).
            Class<?> t = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
