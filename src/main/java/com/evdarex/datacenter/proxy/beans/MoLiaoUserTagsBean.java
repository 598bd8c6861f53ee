/*
 * A user's tag list plus one default tag; each tag is a name and a color, and only tags can be
 * changed after parsing.
 */
package com.evdarex.datacenter.proxy.beans;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Data holder; the field names are the JSON names.
 */
public class MoLiaoUserTagsBean {
    /**
     * The JSON key is the Java keyword default, so Gson maps it to this field through the
     * annotation, and the getter is getDefault.
     */
    @SerializedName("default")
    private TagBean defaultValue;
    private List<TagBean> tags;

    public TagBean getDefault() {
        return defaultValue;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public static class TagBean {
        private String color;
        private String name;

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
