/*
 * Checked exception carrying an integer code with its message; MediaSaver throws it with code 1.
 */
package app.error2;

public class CodedException extends Exception{
    public final int code;
    public CodedException(int code, String msgTip) {
        super(msgTip);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
