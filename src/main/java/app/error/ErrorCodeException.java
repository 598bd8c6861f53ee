/*
 * A checked exception that pairs a message with an integer error code.
 */
package app.error;

public class ErrorCodeException extends Exception {

    public int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
