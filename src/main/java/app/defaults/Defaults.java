package app.defaults;

public class Defaults {
    /**
     * Both defaults start as null, so callers must handle null.
     */
    public static String defaultText=null;
    public static Long defaultId=null;
    /**
     * Set when a push says the moment list has news; the moment list refreshes once on its next
     * resume and clears it.
     */
    public static Boolean isUpdateDynamicPush = null;

}
