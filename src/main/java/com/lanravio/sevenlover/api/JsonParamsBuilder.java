package com.lanravio.sevenlover.api;

import java.nio.charset.Charset;

import org.fans.http.frame.ParamsBuilder;
import org.fans.http.frame.packet.ApiRequest;

/**
 * Sends a request as its JSON, {"head":{...},"svccont":{...}}, in the body of a POST to the url.
 */
public class JsonParamsBuilder extends ParamsBuilder {

    private byte[] postBody;

    public JsonParamsBuilder(String url, ApiRequest request) {
        super(url, request);
        // Serialized at once, so later changes to the request, such as the next page, do not
        // change what this builder sends.
        postBody = JsonSerializer.DEFAULT.serialize(request).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public byte[] getPostBody() {
        return postBody;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }
}
