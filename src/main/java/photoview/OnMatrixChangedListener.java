package photoview;

import android.graphics.RectF;

/**
 * 矩阵变化监听接口
 * 职责：监听矩阵变化回调
 */
public interface OnMatrixChangedListener {

    /**
     * 矩阵变化回调
     *
     * @param rect - 新的显示区域
     */
    void onMatrixChanged(RectF rect);

}
