package render;

import body.BodyParams;
import param.BeautyParams;

/**
 * The effects the beauty renderer applies to the camera frames: the face beauty settings, the
 * body shaping settings, the selected makeup and prop, and the tracking limits. Null means off.
 */
public class MessageBuilder {
    public static volatile MessageBuilder instance;
    public volatile BeautyParams beautyParams;
    public volatile BodyParams bodyParams;
    public volatile int makeupIndex = -1;
    public volatile int propIndex = -1;
    public final Detector detector = new Detector();

    public static MessageBuilder getInstance() {
        if (instance == null) {
            synchronized (MessageBuilder.class) {
                if (instance == null) {
                    instance = new MessageBuilder();
                }
            }
        }
        return instance;
    }

    public BeautyParams getBeautyParams() {
        return beautyParams;
    }

    public void setBeautyParams(BeautyParams beautyParams) {
        this.beautyParams = beautyParams;
    }

    public BodyParams getBodyParams() {
        return bodyParams;
    }

    public void setBodyParams(BodyParams bodyParams) {
        this.bodyParams = bodyParams;
    }

    public void setMakeupIndex(int makeupIndex) {
        this.makeupIndex = makeupIndex;
    }

    public void setPropIndex(int propIndex) {
        this.propIndex = propIndex;
    }

    public Detector getDetector() {
        return detector;
    }

    /**
     * Tracking limits: the most faces (or bodies) tracked at once.
     */
    public static class Detector {
        public volatile int maxCount = 4;

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }
}
