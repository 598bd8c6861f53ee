package app.holder;

/**
 * Event bus event: group info.
 */
public class GroupInfoEvent {
}
