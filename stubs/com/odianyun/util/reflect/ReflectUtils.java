// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.reflect;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;

import com.odianyun.util.exception.ExceptionUtils;

public class ReflectUtils {

    /**
     * Calls the getter (getX or isX) of the property; an unknown property throws.
     */
    public static Object callGetMethod(Object obj, String property) {
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(obj.getClass(), property);
        if (pd == null || pd.getReadMethod() == null) {
            throw new IllegalArgumentException("No getter for " + property + " in " + obj.getClass().getName());
        }
        try {
            return pd.getReadMethod().invoke(obj);
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }
}
