/*
 * Carries a list of ListBean.MusicBean entries. The constructor keeps the given list reference,
 * and getMusicList returns that same list.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.base.user.music.beans.ListBean;
import java.util.List;

/**
 * Event bus event: app lifecycle.
 */
public class AppLifecycle {
    public final List<ListBean.MusicBean> musicList;

    public AppLifecycle(List<ListBean.MusicBean> musicList) {
        this.musicList = musicList;
    }

    public List<ListBean.MusicBean> getMusicList() {
        return musicList;
    }
}
