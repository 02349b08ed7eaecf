package com.lanravio.sevenlover.api.request;

/**
 * 请求体，对应Request含"svccont"的key部分
 * 
 */
public class RequestBody {

}
