// Stands in for the Firebase client's shaded Jackson annotation; the Gson mapping skips unknown fields.
package com.shaded.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike Jackson's annotation, this one has no value() list of property names to ignore.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonIgnoreProperties {
    boolean ignoreUnknown() default false;
}
