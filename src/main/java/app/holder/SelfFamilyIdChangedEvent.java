package app.holder;

/**
 * Event bus event: self family id changed.
 */
public class SelfFamilyIdChangedEvent {
    public final Long familyId;

    public SelfFamilyIdChangedEvent(Long familyId) {
        this.familyId = familyId;
    }

    public Long getFamilyId() {
        return familyId;
    }
}
