package com.lanravio.framework.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Title of an activity, read by BaseActivity when its content is set: resId first, else value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavigationConfig {

    int resId() default -1;

    String value() default "";
}
