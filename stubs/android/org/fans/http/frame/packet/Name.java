// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// the JSON name of a field, read by ParamsBuilder.DEFAULT_STRATEGY.
package org.fans.http.frame.packet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Name {
    String value();
}
