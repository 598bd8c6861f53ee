package app.holder;

import com.evdarex.datacenter.http.modules.base.user.voice.beans.TemplatesBean;

/**
 * Event bus event: the voice signature templates changed (posted by VoiceTemplatesCache).
 */
public class RewardManager {
    public final TemplatesBean templates;

    public RewardManager(TemplatesBean templates) {
        this.templates = templates;
    }

    public TemplatesBean getTemplates() {
        return templates;
    }
}
