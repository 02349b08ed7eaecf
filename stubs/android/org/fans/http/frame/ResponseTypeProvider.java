// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// the response type each API method code is parsed into.
package org.fans.http.frame;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ResponseTypeProvider {

    private static final ResponseTypeProvider INSTANCE = new ResponseTypeProvider();

    private final HashMap<String, Type> types = new HashMap<String, Type>();
    private Type defaultType;

    public static ResponseTypeProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The type of every method code that has none registered.
     */
    public void setDefaultType(Type type) {
        this.defaultType = type;
    }

    public void registerResponseType(String method, Type type) {
        types.put(method, type);
    }

    public Type getApiResponseType(String method) {
        Type type = types.get(method);
        return type != null ? type : defaultType;
    }
}
