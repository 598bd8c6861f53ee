/*
 * Shows system notices as rolling announcements. While attached, the view listens to the shared
 * NoticeManager. Each added notice calls showAnnouncement, but only when the inherited state is 0.
 * getAnnouncement pulls the next notice from the manager by polling it. createAnnouncementView
 * then renders that notice as one 12.67dp text line fitted to the view's width.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.notice2.Notice;
import app.notice2.NoticeManager;

import app.util.DensityUtils;
import app.util.SpannableTextBuilder;

/**
 * 系统公告
 */
public class SystemAnnouncementView extends BaseAnnouncementView<Notice> implements NoticeManager.NoticeListener {

    public SystemAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyBackground(int roomId) {
        // ignored
    }

    @Override
    public TextView createAnnouncementView(Notice announcementItem) {
        // 创建文本（白色）
        TextView tv = createTextView(-1);

        // 设置文本
        SpannableTextBuilder.of(tv)
                .append(announcementItem.getContent())
                .setTextSize(DensityUtils.dpToPx(12.67F))
                .build();
        fitWidth(tv);
        return tv;
    }

    @Override
    public void onNoticeAdded() {
        if (state == 0) {
            // 显示公告
            showAnnouncement();
        }
    }

    @Override
    public void attach() {
        // The attached guard stops the listener from being added to NoticeManager a second time
        // when attach is called again.
        if (attached) {
            return;
        }
        super.attach();
        NoticeManager.getInstance().addListener(this);
    }

    @Override
    public void detach() {
        // The guard likewise makes a second detach a no-op, so removeListener runs once per
        // attach.
        if (!attached) {
            return;
        }

        super.detach();
        NoticeManager.getInstance().removeListener(this);
    }

    @Override
    public Notice getAnnouncement() {
        return NoticeManager.getInstance().pollNotice();
    }
}
