// Stand-in for the host's Property.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as an object property shown by the host.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {
    boolean viewable() default false;

    int order() default Integer.MAX_VALUE;

    boolean hidden() default false;

    Class<?> labelProvider() default Object.class;

    PropertyLength length() default PropertyLength.LONG;
}
