package com.oplus.engineermode.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls hidden or vendor members by name. Every failure (class, member, access or the call
 * itself) is logged and answered with null, so callers only check the result.
 */
public class ReflectionHelper {
    private static final String TAG = "ReflectionHelper";

    /**
     * Calls a method declared in the named class (or one of its superclasses or interfaces).
     *
     * @param receiver       object to call it on; null for a static method
     * @param className      class declaring the method, binary ("a.B$C") or canonical ("a.B.C")
     * @param methodName     name of the method
     * @param parameterTypes parameter types; null for none
     * @param args           arguments; null for none
     * @return what the method returned, or null on any failure
     */
    public static Object callDeclaredMethod(Object receiver, String className, String methodName,
            Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> clazz = findClass(className, receiver);
            Method method = findMethod(clazz, methodName,
                    parameterTypes == null ? new Class<?>[0] : parameterTypes);
            method.setAccessible(true);
            return method.invoke(receiver, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            Log.i(TAG, "callDeclaredMethod " + className + "." + methodName + " failed: " + e);
        }
        return null;
    }

    /**
     * Reads a field declared in the named class (or one of its superclasses).
     *
     * @param receiver  object to read it from; null for a static field
     * @param className class declaring the field, binary or canonical name
     * @param fieldName name of the field
     * @return the field's value, or null on any failure
     */
    public static Object getDeclaredField(Object receiver, String className, String fieldName) {
        try {
            Class<?> clazz = findClass(className, receiver);
            Field field = findField(clazz, fieldName);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (Throwable e) {
            Log.i(TAG, "getDeclaredField " + className + "." + fieldName + " failed: " + e);
        }
        return null;
    }

    /**
     * Resolves a class name; a canonical name of a nested class ("android.R.layout") is tried
     * again with its last dots turned into '$'. Falls back to the receiver's class.
     */
    private static Class<?> findClass(String className, Object receiver)
            throws ClassNotFoundException {
        String name = className;
        while (name != null) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                int dot = name.lastIndexOf('.');
                name = dot > 0 ? name.substring(0, dot) + '$' + name.substring(dot + 1) : null;
            }
        }
        if (receiver != null) {
            return receiver.getClass();
        }
        throw new ClassNotFoundException(className);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        // interface methods, including those inherited by the class
        return clazz.getMethod(name, parameterTypes);
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return clazz.getField(name);
    }
}
