/*
 * Loads user tag definitions from the bundled datacenter/tags.json asset when the shared instance
 * is first built, and indexes them by name for color lookup. getTagColor answers from that index
 * and falls back to the default tag's color for unknown names.
 */
package app.store;

import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;

import res.DrawableResHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MoLiaoUserTagManager extends CacheBase {
    public static volatile MoLiaoUserTagManager instance;

    public MoLiaoUserTagsBean userTags;
    public Map<String, MoLiaoUserTagsBean.TagBean> tagsByName;

    public MoLiaoUserTagManager() {
        loadTags();
    }

    public static MoLiaoUserTagManager getInstance() {
        if (instance == null) {
            synchronized (MoLiaoUserTagManager.class) {
                if (instance == null) {
                    instance = new MoLiaoUserTagManager();
                }
            }
        }
        return instance;
    }

    public MoLiaoUserTagsBean getUserTags() {
        return userTags;
    }

    public String getTagColor(String name) {
        MoLiaoUserTagsBean.TagBean tag = tagsByName.get(name);
        if (tag != null) {
            return tag.getColor();
        }
        return userTags.getDefault().getColor();
    }

    public final void loadTags() {
        String json = DrawableResHelper.readAsset("datacenter/tags.json", "UTF-8");
        Gson gson = new Gson();
        userTags = gson.fromJson(json, MoLiaoUserTagsBean.class);

        // Built after userTags is parsed; if two tags share a name, the later one in the file
        // replaces the earlier in the map.
        tagsByName = new HashMap<>(userTags.getTags().size());
        for (MoLiaoUserTagsBean.TagBean tag : userTags.getTags()) {
            tagsByName.put(tag.getName(), tag);
        }
    }
}
