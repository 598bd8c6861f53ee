package app.defaults;

public class Defaults {
    /**
     * Both defaults start as null, so callers must handle null.
     */
    public static String defaultText=null;
    public static Long defaultId=null;

}
