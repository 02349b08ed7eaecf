/*
 * Wraps one API call as a header under the key head and a body under the key svccont. The header's
 * datecode serves as the method name, and parse uses it to look up the response type.
 * getParamsBuilder hands the whole request, together with Constants.URL, to a JsonParamsBuilder.
 */
package com.lanravio.sevenlover.api.request;

import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.api.JsonParamsBuilder;
import com.lanravio.sevenlover.api.JsonSerializer;

import java.lang.reflect.Type;

import org.fans.http.frame.ParamsBuilder;
import org.fans.http.frame.ResponseTypeProvider;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.Name;

/**
 * 封装请求
 * 
 */
public class Request implements ApiRequest {

    @Name("head")
    private RequestHeader header;
    @Name("svccont")
    private RequestBody requestBody;

    public Request(RequestHeader header, RequestBody requestBody) {
        this.header = header;
        // A null body is replaced by an empty RequestBody, so svccont is never null after
        // construction. setRequestBody does not repeat this guard.
        this.requestBody = requestBody != null ? requestBody : new RequestBody();
    }

    public void setDatecode(String datecode) {
        // setDatecode and setUserId both create an empty header on demand, so they work even when
        // the request was built with a null header.
        if (this.header == null) {
            this.header = new RequestHeader();
        }
        
        this.header.setDatecode(datecode);
    }

    @Override
    public String getMethod() {
        // Throws if no header was ever set, because it reads the header without the guard the
        // setters use.
        return this.header.getDatecode();
    }

    public RequestHeader getHeader() {
        return this.header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public RequestBody getRequestBody() {
        return this.requestBody;
    }

    public void setRequestBody(RequestBody svccont) {
        this.requestBody = svccont;
    }

    public void setUserId(String userId) {
        if (this.header == null) {
            this.header = new RequestHeader();
        }

        this.header.setUserId(userId);
    }

    @Override
    public <Result> ApiResponse<Result> parse(String result) {
        // The response type is looked up by the method name, so datecode must be set before parse
        // is called. The cast to ApiResponse<Result> is unchecked.
        Type type = ResponseTypeProvider.getInstance().getApiResponseType(getMethod());
        return (ApiResponse<Result>) JsonSerializer.DEFAULT.deserialize(result, type);
    }

    @Override
    public ParamsBuilder getParamsBuilder() {
        return new JsonParamsBuilder(Constants.URL, this);
    }
}
