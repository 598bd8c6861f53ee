/*
 * Keeps a single background-music player in sync with the audio engine, the user's music list and
 * room membership. register attaches playerListener to the engine and subscribes the instance to
 * the repository and room event clients. Engine callbacks then drive playState, while playNext and
 * startPlayback pick and start tracks. playNext refuses to play unless the user is in the current
 * room, and room events pause playback when the user leaves a seat or the member list. Listeners
 * in the public list hear state, track and error changes, always iterated over a copy.
 */
package app.common;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.music.beans.ListBean;
import com.evdarex.datacenter.notify.RoomSeatStandUpNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import util.CommonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import startup.AppInitializer;
import startup.AudioEngine;
import startup.InitListener;

import app.user2.ConfigManager;
import app.user2.RoomManager;
import app.user2.SelfRepository;

import app.model2.RoomState;

import app.holder.MusicListChangedEvent;
import app.holder.LantaRenRefreshEvent;

/**
 * 音乐播放器，维护播放状态
 */
public class MusicPlayer {
    /**
     * Holds one of the PlayState values; change it only through setPlayState so listeners are
     * told.
     */
    public int playState;
    /**
     * Decides what playerListener does at the end of a track and on a failure.
     */
    public int playMode;
    /**
     * Sent to the engine on each startPlayback.
     */
    public int volume = 50;
    public ListBean.MusicBean currentMusic;
    /**
     * Guards register and unregister so each takes effect only once per switch.
     */
    public boolean registered = false; // 是否已经注册过
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile MusicPlayer instance;
    public final List<Listener> listeners = new ArrayList<>();
    public MusicPlayer() {
        // playState already starts at 0, which is INITIAL, so this call changes nothing and
        // notifies no one.
        setPlayState(PlayState.INITIAL);
        playMode = MusicMode.LOOP_MODE;
        //在新建单例的时候，自动选取歌单的第一首歌曲
        List<ListBean.MusicBean> musicBeanList = SelfRepository.getInstance().getMusicList();
        // Preselects the first track without playing it, so getMusicUrl has a value before any
        // user action.
        if (musicBeanList != null && musicBeanList.size() > 0) {
            setCurrentMusic(musicBeanList.get(0));
        }
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    private class PlayState {
        public static final int INITIAL = 0;
        public static final int PLAYING = 1;
        public static final int PAUSED = 2;
    }

    /**
     * Returns an empty string when there is no current track; otherwise it joins the file server
     * URL from the cached API config with the track path, throwing NullPointerException if that
     * config isn't cached.
     */
    public final String getMusicUrl(){
        return currentMusic == null ?
                "" :
                CommonUtil
                        .joinUrl(
                                Objects.requireNonNull(
                                        ConfigManager
                                                .getInstance()
                                                .getCachedApiConfig()
                                )
                                        .getFileServerUrl(),
                                currentMusic.getUrl());
    }


    /**
     * 移除播放监听和事件订阅
     * 停止正在播放的歌曲
     * 将播放状态设置为初始状态
     */
    public void unregister(){
        if(!registered){
            return;
        }
        registered = false;
        AppInitializer.getInstance().getListener().removeListener(playerListener);
        SelfRepository.getInstance().getClient().unregister(this);
        RoomManager.getInstance().getClient().unregister(this);
        // stop runs before the state reset because it only calls the engine while playState is
        // PLAYING or PAUSED; in the reverse order it would skip the engine.
        stop();
        setPlayState(PlayState.INITIAL);
    }

    /**
     * 注册播放监听和事件订阅
     */
    public void register(){
        // Subscribes to both the self repository and room event clients, whose events feed the
        // @Subscribe handlers below.
        if(registered){
            return;
        }
        registered = true;
        AppInitializer.getInstance().getListener().addListener(playerListener);
        SelfRepository.getInstance().getClient().register(this);
        //加入房间状态监听
        RoomManager.getInstance().getClient().register(this);
    }

    /**
     * 暂停播放
     */
    public void pause(){
        switch (playState){
            case PlayState.PLAYING:
                // Only asks the engine to pause; playState becomes PAUSED later, when
                // playerListener receives state 2.
                AppInitializer.getInstance().getListener().pause();
                break;
            case PlayState.INITIAL:
                break;
            case PlayState.PAUSED:
                break;
            default:
                CommonUtil.logError("Wrong play state: " + playState);
                break;
        }
    }

    public void stop(){
        switch (playState){
            case PlayState.PLAYING:
            case PlayState.PAUSED:
                // playState isn't changed here; callers such as unregister reset it.
                AppInitializer.getInstance().getListener().stop();
                break;
            case PlayState.INITIAL:
                break;
            default:
                CommonUtil.logError("Wrong play state: " + playState);
                break;
        }
    }

    public void playNext(){
        List<ListBean.MusicBean> musicList = SelfRepository.getInstance().getMusicList();
        //歌单为空
        if(musicList == null || musicList.size() == 0){
            return;
        }

        // checkAvailable returns true when playback is NOT allowed, and it has already reported
        // the error to listeners.
        if(checkAvailable()){
            return;
        }

        //播放类型
        switch (playMode){
            // Sequence and loop modes choose the next track the same way here; they differ only at
            // the end of a track, in playerListener.
            case MusicMode.SEQUENCE_MODE:
            case MusicMode.LOOP_MODE:
                ListBean.MusicBean nextMusic = null;
                if(currentMusic != null){
                    int len = musicList.size();
                    int currentPlayMusicIndex = -1;
                    //听歌列表的最后一首歌
                    for(int i = 0; i < len; i++){
                        // Tracks are matched by id, not by reference, so a refreshed list object
                        // still finds the current track.
                        if(musicList.get(i).getId() == currentMusic.getId()){
                            currentPlayMusicIndex = i;
                            break;
                        }
                    }
                    if(currentPlayMusicIndex != -1){
                        // Advances one track and wraps: in a 3-track list, index 2 goes to 0 and
                        // index 1 to 2; a current track no longer in the list restarts from index
                        // 0.
                        nextMusic = musicList.get(currentPlayMusicIndex == len- 1? 0:currentPlayMusicIndex + 1);
                    }else{
                        nextMusic = musicList.get(0);
                    }
                }else {
                    nextMusic = musicList.get(0);
                }
                setCurrentMusic(nextMusic);
                startPlayback();
                break;
            case MusicMode.SHUFFLE_MODE:
                // Any index from 0 to size-1 may come up, including the current track.
                nextMusic = musicList.get((int)(Math.random() * musicList.size()));
                setCurrentMusic(nextMusic);
                startPlayback();
                break;
            default:
                CommonUtil.logError("Wrong play state: " + playState);
                break;
        }
    }

    /**
     * Listener
     */
    public interface Listener {

        /**
         * 音乐的播放状态更新
         */
        void onPlayStateChanged(int playState);

        /**
         * 当前歌曲更新，可能为null
         */
        void onMusicChanged(ListBean.MusicBean newMusic);

        /**
         * 出现错误时
         */
        void onError(int error);
    }

    //播放模式
    public static class MusicMode{
        public static final int SEQUENCE_MODE = 0;
        public static final int LOOP_MODE = 1;
        public static final int SHUFFLE_MODE = 2;
    }

    public final void setPlayState(int newPlayState){
        // Equal values are ignored so listeners hear only real transitions.
        if(playState == newPlayState){
            return;
        }
        playState = newPlayState;
        for(Listener listener : new ArrayList<>(listeners)){
            listener.onPlayStateChanged(newPlayState);
        }
    }

    public final void setCurrentMusic(ListBean.MusicBean newMusic){
        // Compares by reference, so an equal but distinct track object still notifies listeners.
        if(currentMusic == newMusic){
            return;
        }
        currentMusic = newMusic;
        for(Listener listener : new ArrayList<>(listeners)){
            listener.onMusicChanged(newMusic);
        }
    }

    /**
     * 用户下麦的时候请求暂停播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomSeatStandUp(RoomSeatStandUpNotify event) {
        SelfInfo.SelfInfoData selfInfo = SelfRepository
                .getInstance().getSelfInfo();
        // Without self info the event is ignored; with it, only the user's own stand-up pauses
        // playback.
        if(selfInfo != null){
            if( event.getData().getUser().getUserId() == selfInfo.getUserId()){
                pause();
            }
        }
    }

    /**
     * 其它情况有歌单更新的话进行同步
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfMusicListChanged(MusicListChangedEvent event) {
        // A null list clears the track, and a non-empty list fills an empty slot with its first
        // track; otherwise the current track is kept even if the new list lacks it.
        if(event.getMusicList() == null){
            setCurrentMusic(null);
        }else if(currentMusic == null && event.getMusicList().size() > 0){
            setCurrentMusic(event.getMusicList().get(0));
        }
    }

    /**
     * 当房间刷新的时候，如果自己不在房间成员中，暂停播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLantaRenRefreshed(LantaRenRefreshEvent event) {
        SelfInfo.SelfInfoData selfInfo = SelfRepository
                .getInstance().getSelfInfo();

        RoomState.RoomMember memberBean = null;
        // Assumes the event's room is a RoomState; missing self info leaves memberBean null, so
        // playback also pauses.
        for(RoomState.RoomMember roomMember: ((RoomState) event.getRoom()).getMembers()){
            TUser user = roomMember.getUser();
            if(user != null && selfInfo != null && user.getUserId() == selfInfo.getUserId()){
                memberBean = roomMember;
                break;
            }
        }
        if(memberBean == null){
            pause();
        }
    }

    /**
     * 播放歌曲
     */
    public final void startPlayback() {
        InitListener audioPlayer = AppInitializer.getInstance().getListener();
        // Starts the current URL without touching playState; PLAYING is set when the engine
        // reports state 1.
        audioPlayer.setVolume(volume);
        audioPlayer.play(getMusicUrl(), false, 1);
    }

    /**
     * 检测当前环境是否不允许音乐播放，不允许时返回true
     */
    public final boolean checkAvailable(){
        RoomManager roomManager = RoomManager.getInstance();
        RoomState state = roomManager.getCurrentRoom();
        // Not in a room: listeners get error 4.
        if(state == null){
            for(Listener listener: new ArrayList<>(listeners)){
                //不在房间内
                listener.onError(4);
            }
            return true;
        }
        SelfInfo.SelfInfoData selfInfo = SelfRepository
                .getInstance().getSelfInfo();
        // Missing self info and not being a member both report error 5.
        if(selfInfo == null){
            for(Listener listener: new ArrayList<>(listeners)){
                //用户自身信息不存在
                listener.onError(5);
            }
            return true;
        }
        boolean flag = false;
        // Members with no user record are skipped; the user counts as present only when an id
        // matches.
        for(RoomState.RoomMember roomMember: state.getMembers()){
            TUser user = roomMember.getUser();
            if(user == null){
                continue;
            }
            if(user.getUserId() == selfInfo.getUserId()){
                flag = true;
                break;
            }
        }
        if(!flag){
            for(Listener listener: new ArrayList<>(listeners)){
                //用户已经不在房间成员中
                listener.onError(5);
            }
            return true;
        }

        return false;
    }


    /**
     * 播放状态监听
     */
    public final AudioEngine.Listener playerListener = new AudioEngine.Listener() {
        @Override
        public void onAudioMixingStateChanged(int playerState, int error) {
            // Handling is posted through DeviceUtils.post, so state changes run there rather than
            // directly inside the engine callback.
            DeviceUtils.post(() -> onAudioMixingState(playerState, error));
        }
        private void onAudioMixingState(int playerState, int error) {
            switch (playerState) {
                case 0: //播放结束
                    // At the end of a track, sequence mode stops at INITIAL and sends listeners
                    // error 3, while loop and shuffle move on through playNext, which still checks
                    // room membership.
                    switch (playMode) {
                        case MusicMode.SEQUENCE_MODE:
                            //顺序模式播放结束
                            setPlayState(PlayState.INITIAL);
                            for (Listener listener : new ArrayList<>(listeners)) {
                                listener.onError(3);
                            }
                            break;
                        case MusicMode.SHUFFLE_MODE:
                        case MusicMode.LOOP_MODE:
                            //进入到下一首歌
                            playNext();
                            break;
                        default:
                            //error
                            CommonUtil.logError("Wrong play mode: " + playMode);
                            break;
                    }
                    break;
                case 1: //正在播放
                    setPlayState(PlayState.PLAYING);
                    break;
                case 2: //暂停播放
                    // A pause report counts only if the player was PLAYING, so INITIAL is never
                    // turned into PAUSED.
                    if (playState == PlayState.PLAYING) {
                        setPlayState(PlayState.PAUSED);
                    }
                    break;
                case 3: //播放失败
                    switch (error) {
                        // Error code 724 resets the state to INITIAL; other failures act only
                        // while PLAYING: loop and shuffle skip ahead, and sequence retries the
                        // current track.
                        case 724:
                            setPlayState(PlayState.INITIAL);
                            break;
                        default:
                            switch (playState) {
                                case PlayState.PLAYING:
                                    switch (playMode) {
                                        case MusicMode.LOOP_MODE:
                                        case MusicMode.SHUFFLE_MODE:
                                            playNext();
                                            break;
                                        case MusicMode.SEQUENCE_MODE:
                                            if (currentMusic != null) {
                                                startPlayback();
                                            } else {
                                                setPlayState(PlayState.INITIAL);
                                            }
                                            break;
                                        default:
                                            CommonUtil.logError("Wrong play mode: " + playMode);
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                default:
                    CommonUtil.logError("Wrong AudioMixingState: " + playerState);
                    break;
            }
        }
    };
}
