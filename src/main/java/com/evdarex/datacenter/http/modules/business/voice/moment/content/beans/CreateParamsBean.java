/*
 * Collects the fields for creating a moment: a type code, text, and optional images, video and
 * audio. It has no validation, so nothing here makes type agree with which media fields are set.
 * Unset references stay null and an unset type stays 0.
 */
package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class CreateParamsBean {
    private int type;
    private String content;
    /**
     * setImages stores the caller's array reference, so later edits to that array show up here.
     */
    private ImageBean[] images;
    private VideoBean video;
    private AudioBean audio;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ImageBean[] getImages() {
        return images;
    }

    public void setImages(ImageBean[] images) {
        this.images = images;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public AudioBean getAudio() {
        return audio;
    }

    public void setAudio(AudioBean audio) {
        this.audio = audio;
    }
}
