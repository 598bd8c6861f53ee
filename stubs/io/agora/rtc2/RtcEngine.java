// Stand-in for Agora RTC's RtcEngine: no media. It keeps the state the app reads (channel, role,
// mute, speaker, video, mixing, recording) and calls its event handler on the main looper: join
// success, leave, peers joining and leaving, and a video peer's first frame as decoding. Engines
// of this process that join the same channel see each other as peers, and so does the other side
// of a call that the server stand-in (the `server.url` system property) holds in the channel.
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import io.agora.base.VideoFrame;
import io.agora.rtc2.internal.AudioRecordingConfiguration;
import io.agora.rtc2.video.VideoCanvas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
    /** Joined engines per channel name. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Asks the server stand-in for a channel's members, off the main thread. */
    private static final ExecutorService SERVER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rtc-server");
        thread.setDaemon(true);
        return thread;
    });
    private static RtcEngine instance;

    public final RtcEngineConfig config;
    public String channelName;
    public int uid;
    public long joinedAt;
    public int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    public int channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    public boolean localAudioMuted;
    public boolean localVideoMuted;
    public boolean speakerphoneEnabled = true;
    public boolean videoEnabled;
    public boolean externalVideoSource;
    public boolean audioMixing;
    public boolean audioMixingPaused;
    public int audioMixingVolume = 100;
    public int playbackSignalVolume = 100;
    public String recordingPath;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    public final Map<String, String> parameters = new HashMap<>();
    public final List<String> enabledExtensions = new ArrayList<>();
    public IAudioFrameObserver audioFrameObserver;
    /**
     * Every effect call plays nothing and returns 0.
     */
    public final IAudioEffectManager audioEffectManager = new IAudioEffectManager() {
        @Override
        public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos) {
            return 0;
        }

        @Override
        public int stopEffect(int soundId) {
            return 0;
        }
    };

    private RtcEngine(RtcEngineConfig config) {
        this.config = config;
        this.channelProfile = config.mChannelProfile;
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) {
        instance = new RtcEngine(config);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private IRtcEngineEventHandler handler() {
        return config.mEventHandler;
    }

    /** Joins a channel: join success for this engine, and peer joins both ways within the channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        // Gives -2 for a missing name and -17 when already joined; the token and optional info are
        // ignored, as no server checks them.
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        if (this.channelName != null) {
            return -17;
        }
        this.channelName = channelName;
        this.uid = uid;
        this.joinedAt = System.currentTimeMillis();
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, key -> new ArrayList<>());
            peers = new ArrayList<>(members);
            members.add(this);
        }
        post(() -> {
            if (handler() != null) {
                // Only CONNECTED is reported, with reason 0; Agora reports CONNECTING first and
                // then a join-success reason.
                handler().onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0);
                handler().onJoinChannelSuccess(channelName, uid, 0);
            }
            for (RtcEngine peer : peers) {
                if (handler() != null) {
                    handler().onUserJoined(peer.uid, 0);
                    if (peer.videoEnabled) {
                        handler().onRemoteVideoStateChanged(peer.uid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
                    }
                }
                if (peer.handler() != null) {
                    peer.handler().onUserJoined(uid, 0);
                    if (videoEnabled) {
                        peer.handler().onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
                    }
                }
            }
            // Asked once this join is handled, so the peers arrive after it as they do over a network.
            SERVER.execute(() -> reportServerPeers(channelName, uid, peers));
        });
        return 0;
    }

    /**
     * Reports as peers joining the channel's members that the server stand-in holds (the other side
     * of an agreed or matched call) and that are neither this engine nor one of this process; the
     * peer of a video call then reports its first frame as decoding.
     */
    private void reportServerPeers(String channel, int selfUid, List<RtcEngine> localPeers) {
        List<Integer> members = new ArrayList<>();
        List<Integer> videoMembers = new ArrayList<>();
        try {
            String server = System.getProperty("server.url", "http://127.0.0.1:8080");
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/stub/rtc/join").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("channel", channel).put("uid", selfUid).toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject body = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray answer = body.optJSONArray("members");
            JSONArray video = body.optJSONArray("videoMembers");
            for (int i = 0; video != null && i < video.length(); i++) {
                videoMembers.add(video.getInt(i));
            }
            for (int i = 0; answer != null && i < answer.length(); i++) {
                int member = answer.getInt(i);
                if (member != selfUid && !members.contains(member) && localPeers.stream().noneMatch(peer -> peer.uid == member)) {
                    members.add(member);
                }
            }
        } catch (IOException | JSONException e) {
            // No server stand-in: only the engines of this process are peers.
            return;
        }
        post(() -> {
            for (int member : members) {
                if (channel.equals(channelName) && handler() != null) {
                    handler().onUserJoined(member, 0);
                    if (videoMembers.contains(member)) {
                        handler().onRemoteVideoStateChanged(member, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
                    }
                }
            }
        });
    }

    /** Leaves the channel: leave for this engine, and peer-left for the others in it. */
    public int leaveChannel() {
        String channel = channelName;
        if (channel == null) {
            return 0;
        }
        channelName = null;
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.getOrDefault(channel, new ArrayList<>());
            members.remove(this);
            peers = new ArrayList<>(members);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        // Only totalDuration is set, in whole seconds; users stays 0 and no DISCONNECTED state
        // change follows, unlike Agora.
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        int leftUid = uid;
        post(() -> {
            for (RtcEngine peer : peers) {
                if (peer.handler() != null) {
                    peer.handler().onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT);
                }
            }
            if (handler() != null) {
                handler().onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setExternalVideoSource(boolean enable, boolean useTexture, Constants.ExternalVideoSourceType sourceType) {
        externalVideoSource = enable;
        return 0;
    }

    /**
     * Frames are dropped: the result only tells whether an external source is set and a channel is
     * joined.
     */
    public boolean pushExternalVideoFrame(VideoFrame frame) {
        return externalVideoSource && channelName != null;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    /**
     * Preview and camera calls capture and render nothing here and always return 0.
     */
    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /**
     * No file plays and onAudioMixingStateChanged is never called; only the flags change.
     */
    public int startAudioMixing(String filePath, boolean loopback, int cycle) {
        audioMixing = true;
        audioMixingPaused = false;
        return 0;
    }

    public int pauseAudioMixing() {
        audioMixingPaused = true;
        return 0;
    }

    public int resumeAudioMixing() {
        audioMixingPaused = false;
        return 0;
    }

    public int stopAudioMixing() {
        audioMixing = false;
        audioMixingPaused = false;
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        audioMixingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public int startAudioRecording(AudioRecordingConfiguration configuration) {
        // No file is written; only the path is kept until stopAudioRecording.
        recordingPath = configuration.filePath;
        return 0;
    }

    public int stopAudioRecording() {
        recordingPath = null;
        return 0;
    }

    public int enableExtension(String provider, String extension, boolean enable) {
        if (enable) {
            enabledExtensions.add(provider + "/" + extension);
        } else {
            enabledExtensions.remove(provider + "/" + extension);
        }
        return 0;
    }

    public int setParameters(String parameters) {
        // The whole string is kept as both key and value; it is not parsed as Agora's JSON
        // parameters are.
        this.parameters.put(parameters, parameters);
        return 0;
    }

    /**
     * No volume reports follow, so onAudioVolumeIndication is never called, unlike Agora's
     * periodic reports.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        // The observer is only stored; no audio frames reach it.
        audioFrameObserver = observer;
        return 0;
    }
}
