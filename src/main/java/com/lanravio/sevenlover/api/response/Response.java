/*
 * Generic response pairing a header with a typed body; every header-based getter copes with a
 * missing header by giving false, -1 or null.
 */
package com.lanravio.sevenlover.api.response;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.Name;

public class Response<Result extends ResponseBody> implements ApiResponse<Result> {
	@Name("head")
	protected ResponseHeader header;
	protected Result data;
	
	public boolean isSuccess() {
		// Success needs both a header and a code of exactly 0; any other code counts as failure.
		return header != null && header.getCode() == 0;
	}
	
	public int getResultCode() {
		return header != null ? header.getCode() : -1;
	}
	
	public Result getData() {
		return data;
	}
	
	public String getMessage() {
		return header != null ? header.getMsg() : null;
	}

	public String getUserId() {
		return header != null ? header.getUser_id() : null;
	}

	public String getPwd() {
		return header != null ? header.getPwd() : null;
	}
}
