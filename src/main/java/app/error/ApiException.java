/*
 * An ErrorCodeException for API failures, holding a numeric code and message.
 */
package app.error;

public class ApiException extends ErrorCodeException {

    public ApiException(int code, String mesage) {
        super(code, mesage);
    }
}
