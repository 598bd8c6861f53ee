package app.holder;

/**
 * Event bus event: need upgrade.
 */
public class NeedUpgradeEvent {
}
