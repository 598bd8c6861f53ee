package app.holder;

/**
 * Event bus event: family id changed.
 */
public class FamilyIdChangedEvent {
    public final Long familyId;

    public FamilyIdChangedEvent(Long familyId) {
        this.familyId = familyId;
    }

    public Long getFamilyId() {
        return familyId;
    }
}
