/*
 * Requests the hall notice list with no parameters and returns the Single from RequestBuilder,
 * typed as NoticeListBean.
 */
package app.notice3;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.NoticeListBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class NoticeApi {

    /** 公告列表 */
    public static Single<NoticeListBean> fetchNoticeList() {
        return RequestBuilder.create()
                .setUrl("/api/hall/notice/list")
                .execute(NoticeListBean.class);
    }
}
