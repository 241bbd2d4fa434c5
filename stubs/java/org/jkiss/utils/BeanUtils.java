// Stand-in for the host's org.jkiss.utils.BeanUtils: reflective field and method access.
package org.jkiss.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BeanUtils {

    /**
     * Value of the named field declared by the object's class or one of its superclasses; null when
     * there is no such field.
     */
    public static Object getInheritedFieldValue(Object object, String fieldName) throws IllegalAccessException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Object invokeObjectMethod(Object object, String methodName) throws Throwable {
        Method method = object.getClass().getMethod(methodName);
        return method.invoke(object);
    }
}
