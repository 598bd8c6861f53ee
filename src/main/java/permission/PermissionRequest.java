package permission;

import android.Manifest;

/**
 * One permission group that a job asks for, by its short name: "STORAGE", "CAMERA", "MICROPHONE",
 * "PHONE" or "LOCATION". {@code required} marks a group the job cannot go on without;
 * {@code showRationale} asks the service to explain the group before the system prompt.
 */
public class PermissionRequest {
    public final String name;
    public final boolean required;
    public final boolean showRationale;

    public PermissionRequest(String name, boolean required) {
        this(name, required, true);
    }

    public PermissionRequest(String name, boolean required, boolean showRationale) {
        this.name = name;
        this.required = required;
        this.showRationale = showRationale;
    }

    /**
     * The Android permissions of this group; an unknown name has none.
     */
    public String[] getPermissions() {
        switch (name) {
            case "STORAGE":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "CAMERA":
                return new String[]{Manifest.permission.CAMERA};
            case "MICROPHONE":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case "PHONE":
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case "LOCATION":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                return new String[0];
        }
    }
}
