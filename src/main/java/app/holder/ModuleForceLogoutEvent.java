package app.holder;

/**
 * Event bus event: module force logout.
 */
public class ModuleForceLogoutEvent {
    public final int type;

    public ModuleForceLogoutEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
