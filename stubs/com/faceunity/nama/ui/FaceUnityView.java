// Stand-in for FaceUnity's FaceUnityView: the beauty control panel; it keeps the data factory
// (the app's effect controller) it is bound to and shows nothing of its own.
package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FaceUnityView extends LinearLayout {
    public Object dataFactory;

    public FaceUnityView(Context context) {
        super(context);
    }

    public FaceUnityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindDataFactory(Object dataFactory) {
        this.dataFactory = dataFactory;
    }
}
