/*
 * Describes one game banner shown in a room as an image resource, a caption and a game type, and
 * builds the fixed list of these banners.
 */
package app.rank.data;

import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: banner对象，
 * 包含了该banner显示的图片资源{@link RoomGameBanner#imageRes} 和广告语{@link RoomGameBanner#title}
 */
public class RoomGameBanner {
    /**
     * Returns the boxed resource id as stored, which is null only if the constructor was given
     * null.
     */
    public Integer getImageRes() {
        return imageRes;
    }

    /**
     * banner上显示的图片
     */
    public Integer imageRes;

    /**
     * banner上显示的广告语
     */
    public String title;

    /**
     * 该字段记录游戏类型。
     */
    public Integer gameType;

    public RoomGameBanner(Integer imageRes, String title, Integer gameType) {
        this.imageRes = imageRes;
        this.title = title;
        this.gameType = gameType;
    }


    /**
     * Returns a new mutable list on every call, holding two entries in this order: the egg banner
     * with game type 0 and the box banner with game type 1. Captions are read from string
     * resources through the application from Utils.getApp, so they follow the app's current
     * resources.
     */
    public static List<RoomGameBanner> buildBanners() {
        List<RoomGameBanner> temp = new ArrayList<>();
        temp.add(new RoomGameBanner(R.mipmap.app_room_game_banner_egg, Utils.getApp().getString(R.string.app_room_games_egg), 0));
        temp.add(new RoomGameBanner(R.mipmap.app_room_game_baner_box, Utils.getApp().getString(R.string.app_room_games_box), 1));
        return temp;
    }
}
