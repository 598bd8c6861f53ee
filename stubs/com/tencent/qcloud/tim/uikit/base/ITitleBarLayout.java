// Stand-in for the chat UI kit's ITitleBarLayout: the positions of a title bar's texts.
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }
}
