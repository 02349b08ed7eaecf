// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// what an ApiRequest is sent as. The executor POSTs getPostBody(), or a multipart body of
// getFormFiles() when there are form files, to getRequestUrl().
package org.fans.http.frame;

import com.android.volley.Request;
import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.Name;

public class ParamsBuilder {

    /**
     * A field's JSON name is its @Name value, or else the field's own name.
     */
    public static FieldNamingStrategy DEFAULT_STRATEGY = new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            Name name = field.getAnnotation(Name.class);
            return name != null ? name.value() : field.getName();
        }
    };

    private final String url;

    public ParamsBuilder(String url, ApiRequest request) {
        this.url = url;
    }

    public String getRequestUrl() {
        return url;
    }

    public HashMap<String, String> getPostParams() {
        return null;
    }

    /**
     * Extra HTTP headers, or null.
     */
    public HashMap<String, String> getHeaders() {
        return null;
    }

    public String toHttpGetUrl() {
        return url;
    }

    public byte[] getPostBody() {
        return null;
    }

    public Request.FormFile[] getFormFiles() {
        return null;
    }

    public Request.FormHeader[] getFormHeaders() {
        return null;
    }

    /**
     * For a multipart body this names its boundary ("multipart/form-data; boundary=...").
     */
    public String getContentType() {
        return null;
    }
}
