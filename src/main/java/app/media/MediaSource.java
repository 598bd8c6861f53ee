/*
 * Declares asynchronous media queries, each returning an RxJava Single. Some emit a bare List of
 * LocalMedia, while others emit one ApiResult wrapping LocalMedia. The paged, indexed and ranged
 * variants take plain int arguments.
 */
package app.media;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import result.ApiResult;
import io.reactivex.Single;

public interface MediaSource {
    // 获取所有媒体
    Single<ApiResult<LocalMedia>> loadAllMedia();

    // 获取所有专辑
    Single<ApiResult<LocalMedia>> loadAllAlbums();

    // 分页获取列表正常媒体条目
    Single<List<LocalMedia>> loadPageList(int pageNum);

    // 分页获取专辑明细
    Single<ApiResult<LocalMedia>> loadPageItem(int pageNum);

    // 获取当前索引的媒体
    Single<ApiResult<LocalMedia>> loadItemAt(int index);

    // 获取选中列表
    Single<List<LocalMedia>> loadSelectedList(int pageSize);

    // 获取范围列表
    Single<List<LocalMedia>> loadRangeList(int start, int end);

    // 获取单条列表
    Single<ApiResult<LocalMedia>> loadSingleItem(int index);

    // 获取当前条目
    Single<ApiResult<LocalMedia>> loadCurrentItem();
}
