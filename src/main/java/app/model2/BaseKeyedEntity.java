/*
 * Holds a two-part long key that subclasses inherit, and bases equality and hashing on that pair
 * alone. setId and setTime write the same fields as setPrimaryKey and setSecondaryKey, so equals
 * and hashCode see one key whichever setters are used.
 */
package app.model2;

import java.util.Objects;

public abstract class BaseKeyedEntity {
    public long primaryKey;
    public long secondaryKey;

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSecondaryKey(long secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    /**
     * An on-screen message's id is its primary key.
     */
    public void setId(long id) {
        this.primaryKey = id;
    }

    /**
     * An on-screen message's time is its secondary key.
     */
    public void setTime(long time) {
        this.secondaryKey = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a base or
        // sibling instance that has the same keys.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseKeyedEntity baseKeyedEntity = (BaseKeyedEntity) obj;
        if (this.primaryKey == baseKeyedEntity.primaryKey && this.secondaryKey == baseKeyedEntity.secondaryKey) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects that are equal here get equal hashes; changing a key after the object is put in
        // a hash set or map leaves it filed under its old hash.
        return Objects.hash(new Object[]{Long.valueOf(this.primaryKey), Long.valueOf(this.secondaryKey)});
    }
}
