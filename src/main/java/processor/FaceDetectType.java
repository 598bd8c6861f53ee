package processor;

/**
 * What the beauty renderer tracks: faces (beauty, shape, makeup, props) or human bodies (body
 * slimming).
 */
public enum FaceDetectType {
    FACE_PROCESSOR,
    HUMAN_PROCESSOR
}
