package com.cydalin.core.http.model;

/**
 * Body of a cloud API reply: status (200 on success), msg and the result of type T.
 */
public class ApiResponse<T> {

    public int status;

    public String msg;

    public T result;
}
