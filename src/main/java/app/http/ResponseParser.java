/*
 * Turns a raw String response into a result, failing with CodedException, which RequestBuilder
 * passes on unchanged.
 */
package app.http;

import app.error2.CodedException;

import retrofit2.Response;

public interface ResponseParser<T> {

    T parse(Response<String> apiResponse, RequestBuilder requestBuilder) throws CodedException;
}
