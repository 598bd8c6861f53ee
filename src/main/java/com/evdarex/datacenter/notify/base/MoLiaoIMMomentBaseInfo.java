/*
 * A moment post as notification payloads carry it: an id, a type, text content and media held in
 * nested holders for images, a video and an audio clip, each read through a plain getter.
 */
package com.evdarex.datacenter.notify.base;

/**
 * Shared part of several notification payloads.
 */
public class MoLiaoIMMomentBaseInfo {
    private int type;
    /**
     * Each element holds only an image url; getImages returns this same array, so changes made
     * through it reach this object.
     */
    private MoLiaoIMMomentBaseInfo.Image[] images;
    private long id;
    private String content;
    private MoLiaoIMMomentBaseInfo.Video video;
    private MoLiaoIMMomentBaseInfo.Audio audio;

    public int getType() {
        return type;
    }

    public MoLiaoIMMomentBaseInfo.Image[] getImages() {
        return images;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public MoLiaoIMMomentBaseInfo.Video getVideo() {
        return video;
    }

    public MoLiaoIMMomentBaseInfo.Audio getAudio() {
        return audio;
    }

    /**
     * Audio carries only a duration and no url, unlike Video, which has both.
     */
    public static class Audio {
        private long duration;

        public long getDuration() {
            return duration;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Video {
        private String url;
        private long duration;

        public String getUrl() {
            return url;
        }

        public long getDuration() {
            return duration;
        }
    }
}
