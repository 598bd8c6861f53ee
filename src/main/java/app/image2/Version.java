/*
 * A major.minor.patch triple with value equality: two Versions are equal only when all three
 * numbers match, and hashCode mixes the same three fields so equal Versions hash alike.
 */
package app.image2;

public class Version {
    public int major;
    public int minor;
    public int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Version version = (Version) o;
        if (major != version.major) {
            return false;
        }
        if (minor != version.minor) {
            return false;
        }
        return patch == version.patch;
    }

    @Override
    public int hashCode() {
        // Example: Version(1, 2, 3) starts at 1, then 31*1+2 = 33, then 31*33+3 = 1026.
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }
}
