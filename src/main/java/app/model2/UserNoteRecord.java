/*
 * Attaches a user, a note and a list of dress collections to the inherited key pair. equals
 * requires the same class, equal keys through super.equals, and an equal user, note and
 * collections. hashCode mixes the parent hash with the same three fields.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;
import java.util.Objects;

public class UserNoteRecord extends BaseKeyedEntity {
    public TUser user;
    public String note;
    public List<DressCollection> collections;

    public void setNote(String str) {
        this.note = str;
    }

    public void setCollections(List<DressCollection> list) {
        this.collections = list;
    }

    public void setUser(TUser tUser) {
        this.user = tUser;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        UserNoteRecord userNoteRecord = (UserNoteRecord) obj;
        // List.equals compares the lists element by element, and DressCollection has no equals of
        // its own, so collection elements match only when they are the same objects.
        if (!Objects.equals(this.user, userNoteRecord.user) || !Objects.equals(this.note, userNoteRecord.note) || !Objects.equals(this.collections, userNoteRecord.collections)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(super.hashCode()), this.user, this.note, this.collections});
    }
}
