/*
 * Picks which effect stage to send to the renderer for a numeric mode. Modes 0 to 2 apply
 * BeautyManager's settings, 3 calls RewardManager.apply, 4 calls FaceStageManager.apply, and 5
 * applies SlimManager's settings. Four flags remember which stages have run. applyMode reapplies
 * every stage already used, while changeMode applies a stage only the first time it is reached.
 * For modes 0 to 4, the detector is set to a max count of 4 with FACE_PROCESSOR. Mode 5 gets 1
 * with HUMAN_PROCESSOR.
 */
package app.beauty;

import android.util.Log;

import processor.FaceDetectType;

import facemanager.FaceUnityManager;
import faceunity.RenderConfig;

import render.MessageBuilder;
import render.RenderSettings;

/**
 * 特效控制器，用于管理和切换不同模式下的特效应用。
 */
public class EffectController {
    public int mode;// 当前模式

    public BeautyManager beautyStage;// 美颜阶段处理器
    public SlimManager slimStage;// 瘦身阶段处理器

    public FaceStageManager faceStage;// 模式 4 的处理器

    public RewardManager bodyStage;// 模式 3 的处理器

    public MessageBuilder config = MessageBuilder.getInstance();// 渲染配置
    public FaceUnityManager processorManager = FaceUnityManager.getInstance();// 处理器管理类


    public boolean beautyApplied = false;// 是否已应用美颜
    public boolean humanApplied = false;// 是否已应用瘦身
    public boolean faceApplied = false;// 模式 4 是否已应用
    public boolean shapeApplied = false;// 模式 3 是否已应用

    /**
     * 初始化各阶段处理器并设置当前模式。
     */
    public EffectController(int mode) {
        // 初始化当前模式
        this.mode = mode;
        // 初始化美颜阶段处理器
        beautyStage = new BeautyManager();
        // initParams runs before any stage is applied, so saved beauty values are already in
        // beautyParams2 when applyMode or changeMode first uses it.
        beautyStage.initParams();
        // 初始化瘦身阶段处理器
        slimStage = new SlimManager();
        faceStage = new FaceStageManager(0);
        bodyStage = new RewardManager(0);
    }

    /**
     * 根据当前模式重新应用所有特效。
     */
    public void reapply() {
        applyMode(false);
    }

    /**
     * 根据当前模式应用相应的特效逻辑。
     * 该方法会根据 mode 变量的值调用不同的处理方法。
     */
    public void applyMode(boolean uiApplied) {
        // beautyApplied takes the argument first and is forced true only in modes 0 to 2. reapply
        // passes false, so after a reapply in mode 3, a later changeMode(0) applies the beauty
        // settings again.
        beautyApplied = uiApplied;
        RenderSettings.getInstance().setDeviceLevel(RenderConfig.level);
        // Only ever raises the high-performance setting; a level of 1 or below leaves whatever was
        // set before.
        if (RenderConfig.level > 1) {
            RenderSettings.getInstance().setHighPerformance(true);
        }
        switch (mode) {
            case 0:
            case 1:
            case 2:
                beautyStage.applyCurrentEffect();
                beautyApplied = true;
                break;
            case 3:
                bodyStage.apply();
                shapeApplied = true;
                break;
            case 4:
                faceStage.apply();
                faceApplied = true;
                break;
            case 5:
                slimStage.applySlim();
                humanApplied = true;
                break;
            default:
                break;
        }
        // 非当前模式的分支若已应用过，也一并再应用一次
        if (shapeApplied && mode != 3) bodyStage.apply();
        if (faceApplied && mode != 4) faceStage.apply();
        if (humanApplied && mode != 5) slimStage.applySlim();
        // 统一设置检测类型
        if (mode == 5) {
            config.getDetector().setMaxCount(1);
            processorManager.setProcessorType(FaceDetectType.HUMAN_PROCESSOR);
        } else {
            // A mode outside 0 to 5 applies no stage but still gets these face settings.
            config.getDetector().setMaxCount(4);
            processorManager.setProcessorType(FaceDetectType.FACE_PROCESSOR);
        }
    }

    /**
     * 切换当前模式，并应用相应的特效逻辑。
     *
     * @param newMode 新的模式，范围为 0 至 5
     */
    public void changeMode(int newMode) {
        // The mode is stored even when out of range. In that case no stage runs and the detector
        // settings stay as they were.
        mode = newMode;
        Log.d("TAG", "触发了美颜值~: " + newMode);
        switch (mode) {
            case 0:
            case 1:
            case 2:
                if (!beautyApplied) {
                    beautyStage.applyCurrentEffect();
                    beautyApplied = true;
                }
                config.getDetector().setMaxCount(4);
                processorManager.setProcessorType(FaceDetectType.FACE_PROCESSOR);
                break;
            case 3:
                // changeMode(3) twice calls bodyStage.apply only once. Nothing in this class sets
                // shapeApplied, faceApplied or humanApplied back to false.
                if (!shapeApplied) {
                    bodyStage.apply();
                    shapeApplied = true;
                }
                config.getDetector().setMaxCount(4);
                processorManager.setProcessorType(FaceDetectType.FACE_PROCESSOR);
                break;
            case 4:
                if (!faceApplied) {
                    faceStage.apply();
                    faceApplied = true;
                }
                config.getDetector().setMaxCount(4);
                processorManager.setProcessorType(FaceDetectType.FACE_PROCESSOR);
                break;
            case 5:
                if (!humanApplied) {
                    slimStage.applySlim();
                    humanApplied = true;
                }
                config.getDetector().setMaxCount(1);
                processorManager.setProcessorType(FaceDetectType.HUMAN_PROCESSOR);
                break;
            default:
                break;
        }
    }
}
