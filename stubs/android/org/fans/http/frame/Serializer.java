// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// turns packets into text and back.
package org.fans.http.frame;

import java.lang.reflect.Type;

public interface Serializer<T> {

    String serialize(T packet);

    T deserialize(String text, Type type);
}
