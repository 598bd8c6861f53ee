package app.holder;

/**
 * Event bus event: the server answered a request with code 700 or 701 (posted by
 * app.http.ResponseHandler).
 */
public class ImEventManager {
}
