package de.braretix.onx.common.shared.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a model that the validator checks; its id is the field id of the validation errors
 * (e.g. "person.firstname").
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {

    /**
     * @return the field id
     */
    String id();

    /**
     * @return true if the field must have a value
     */
    boolean required() default false;
}
