package refreshlistener;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh and load-more callbacks of a SmartRefreshLayout list.
 */
public interface RefreshListener extends OnRefreshLoadMoreListener {
}
