/*
 * Wraps one object, or a class to build one from, and reaches its fields, methods and constructors
 * through reflection. The class-based constructor leaves no target until
 * callConstructorAndSetTarget builds one from a constructor obtained with getConstructor; the
 * object-based one uses the object's runtime class. Failures in the field and method helpers are
 * logged and yield null, while the constructor helpers can also throw RuntimeException.
 */
package com.quanenix.nfc;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.stream.Stream;

 public class OplusEditor<T> {
     
    private final static boolean DBG = false;
    /**
     * Null until set by the object constructor or callConstructorAndSetTarget; the field and
     * method helpers on it return early while it is null.
     */
    private T target;//代理实例对象
    /**
     * Class whose public constructors getConstructor looks up.
     */
    protected Class clazz;
    protected final String mTag;
     
    public OplusEditor(T o){
        this(o.getClass());
        this.target = o;
    }
    
    public OplusEditor(Class clazz){
        this.clazz = clazz;
        mTag = "Nfc-" + clazz.getSimpleName();
    }
     
    /**
     @Description 获取目标对象的一个字段值
    */
    public <E> E getTargetField(String fieldName) {
        if(target == null) {
            Log.d(mTag, "target is null, getTargetField failed");
            return null;
        }
        try {
            // getDeclaredField finds only fields declared by the target's runtime class itself, so
            // an inherited field fails and yields null; a field holding null also yields null.
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (E) field.get(target);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
            Log.d(mTag, "getTargetField failed");
        } catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        }
        return null;
    }
     
    /**
    @Description 给目标对象的一个字段赋值
    */
    public <E> void setTargetField(String fieldName, E value) {
        if(target == null) {
            Log.d(mTag, "target is null, setTargetField failed");
            return;
        }
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // Same lookup rule as getTargetField; a failed write is only logged, so callers cannot
            // tell it from success.
            field.set(target, value);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            Log.d(mTag, "getTargetField failed");
        } catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        }
    }
     
    /**
    @Description 执行目标对象的一个方法
    */
    public <E> E callTargetMethod(String methodName, Object... args) {
        if(target == null) {
            Log.d(mTag, "target is null, callTargetMethod failed");
            return null;
        }
        try {
            // Parameter types come from the arguments' runtime classes with wrappers turned into
            // primitives: an Integer argument matches only an int parameter, and a String only a
            // String parameter, not Object. A null argument throws NullPointerException here,
            // which is caught below, so the call returns null.
            Class<?>[] classes = Stream.of(args).map(arg -> getObjectClass(arg)).toArray(Class<?>[]::new);
            Method method = target.getClass().getDeclaredMethod(methodName, classes);
            method.setAccessible(true);
            // A null result can also mean a void method or one that returned null.
            return (E) method.invoke(target, args);
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException
                | NullPointerException e) {
            Log.d(mTag, "callTargetMethod failed");
        } catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.d(mTag, "callTargetMethodNoException failed");
        }
        return null;
    }
     
    /**
    @Description 执行指定对象中的一个public方法
    */
    public <E> E callTargetPublicMethod(Object object, String methodName, Class[] argsTye, Object[] args) {
        if(object == null) {
            Log.d(mTag, "target is null, callTargetMethod failed");
            return null;
        }
        try {
            // Unlike callTargetMethod, this uses getMethod with explicit parameter types, so
            // inherited public methods are found and no wrapper mapping applies.
            Method method = object.getClass().getMethod(methodName, argsTye);
            method.setAccessible(true);
            return (E) method.invoke(object, args);
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            Log.e(mTag, "callTargetPublicMethod failed", e);
        } catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.d(mTag, "callTargetMethodNoException failed");
        }
        return null;
    }
    
    /**
    @Description 执行目标对象的一个构造函数,同时初始化目标对象，使用者保证此方法不会多次调用
    */
    public T callConstructorAndSetTarget(Constructor constructor, Object... args) {
        // An existing target is kept, and null is returned instead of a new instance.
        if(target != null) {
            Log.d(mTag, "target already initialized, callConstructor failed");
            return null;
        }
        target = callConstructor(constructor, args);
        return target;
    }  

    /**
    @Description 获取目标类的一个构造函数
    */
    public Constructor getConstructor(Class... clazz) {
        try {
            // Only public constructors of clazz are visible here; a missing one throws
            // RuntimeException rather than returning null.
            Constructor method = this.clazz.getConstructor(clazz);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(mTag, "callConstructor failed");
            throw new RuntimeException("Constructor call failed");
        } catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        }
        return null;
    }
    
    public T callConstructor(Constructor constructor, Object... args) {
        try {
            constructor.setAccessible(true);
            // Access and argument errors become RuntimeException, while an abstract class or a
            // constructor that throws only prints a trace and yields null.
            return (T)constructor.newInstance(args);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
            Log.d(mTag, "callConstructor failed");
            throw new RuntimeException("Constructor call failed");
        }catch (ClassCastException e) {
            Log.d(mTag, "type conversion failed");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }               
     
    /**
     * Maps each boxed type to its primitive so getDeclaredMethod can match primitive parameters;
     * any other object keeps its runtime class, and null throws NullPointerException.
     */
    private Class getObjectClass(Object obj) {
        if(obj instanceof Integer) {
            return int.class;
        } else if(obj instanceof Long) {
            return long.class;
        } else if(obj instanceof Boolean) {
            return boolean.class;
        } else if(obj instanceof Float) {
            return float.class;
        } else if(obj instanceof Double) {
            return double.class;
        } else if(obj instanceof Byte) {
            return byte.class;
        } else if(obj instanceof Short) {
            return short.class;
        } else if(obj instanceof Character) {
            return char.class;
        } else if(obj instanceof Void) {
            return void.class;
        } else {
            return obj.getClass();
        }
    }
     
    private void dbg() {
    }

    public T getTarget(){
        return target;
    }
 }
