/*
 * Builds a view-binding object by reflection. It takes the first actual type argument of a
 * parameterized type as the binding class and calls that class's static inflate(LayoutInflater,
 * ViewGroup, boolean) method, using an inflater obtained from the given context.
 */
package com.qiniu.qbaseframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

public class ViewBindingExt {


    /**
     * create binding from Class<T s>
     *
     * @param type:ParameterizedType type
     * @param parent:ViewGroup       layoutInflate binding parent
     * @param context:Context        current context
     * @param attachToRoot，Boolean
     * @return need ViewBinding implements child, eg: ActivityHomeBinding
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(ParameterizedType type, ViewGroup parent, Context context, Boolean attachToRoot) {
        // Only the first type argument is used, so a generic supertype must list the binding class
        // first. If that argument is not a Class, the cast fails at runtime.
        final Class<T> aClass = (Class<T>) type.getActualTypeArguments()[0];
        T binding = null;
        Method inflaterMethod = null;
        try {
            inflaterMethod = aClass.getDeclaredMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            binding = (T) inflaterMethod.invoke(null, LayoutInflater.from(context), parent, attachToRoot);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any reflective failure is rethrown unchecked, including an exception thrown inside
            // inflate itself, so a failed lookup never returns null.
            throw new RuntimeException(e);
        }

        return binding;
    }
}
