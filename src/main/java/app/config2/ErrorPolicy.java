/*
 * Names two error-handling choices for the config: discard or recover.
 */
package app.config2;

public enum ErrorPolicy {

    OnErrorDiscard,

    OnErrorRecover
}
