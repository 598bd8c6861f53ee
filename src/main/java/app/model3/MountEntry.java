/*
 * Holds one mount record: device, mount point, filesystem type and its set of options.
 */
package app.model3;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class MountEntry {

    public final File device;
    public final File mountPoint;
    public final Set<String> options;
    public final String fsType;


    public MountEntry(File device, File mountPoint, String fsType, String options) {
        this.device = device;
        this.mountPoint = mountPoint;
        this.fsType = fsType;
        // Options are split on commas into an insertion-ordered set, so "rw,nosuid,rw" becomes
        // [rw, nosuid]. A null string throws NullPointerException.
        this.options = new LinkedHashSet<>(Arrays.asList(options.split(",")));
    }

    public File getDevice() {
        return device;
    }

    public Set<String> getOptions() {
        return options;
    }

    public File getMountPoint() {
        return mountPoint;
    }

    @Override
    public String toString() {
        return String.format("%s on %s type %s %s", device, mountPoint, fsType, options);
    }

}
