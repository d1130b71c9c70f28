// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the room client; it keeps what callers set and answers through the listener, with no server, capture or encoding. The room's other side (the server that relays the invigilators' commands as users entering and leaving) is played through remoteUserEnter/remoteUserLeave.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private TRTCCloudListener listener;
    private TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;

    private TRTCCloudDef.TRTCParams params;
    private int scene;
    private boolean inRoom;

    private TXCloudVideoView localView;
    private int localViewFillMode;
    private TRTCCloudDef.TRTCRenderParams localRenderParams;
    private boolean encoderMirror;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private float zoom = 1f;

    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    /** Per user, set after the last mute-all: whether their audio is muted. */
    private final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    private final Set<String> mutedRemoteVideo = new HashSet<>();
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;

    private String publishingStreamId;
    private TRTCCloudDef.TRTCLocalRecordingParams recordingParams;
    private TRTCCloudDef.TRTCVideoEncParam screenEncParams;
    private TRTCCloudDef.TRTCVideoEncParam videoEncParams;

    private boolean mixExternalPublish;
    private boolean mixExternalPlayout;
    private int mixPublishVolume = 100;
    private int mixPlayoutVolume = 100;
    private boolean customAudioCapture;

    private Bitmap watermark;
    private float watermarkX, watermarkY, watermarkWidth;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    /** A further client, for a second room at the same time. */
    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        this.audioFrameListener = listener;
    }

    /** There is no server: the room counts as entered at once and the listener hears so. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.scene = scene;
        this.inRoom = true;
        if (listener != null) {
            // The SDK enters asynchronously and calls onEnterRoom only after the server answers,
            // with the elapsed milliseconds or a negative error code. Here it is called before
            // enterRoom returns, always with 1.
            listener.onEnterRoom(1);
        }
    }

    /** The listener hears the exit (reason 0) afterwards on the main thread, as from the SDK's own thread. */
    public void exitRoom() {
        boolean wasInRoom = inRoom;
        inRoom = false;
        remoteViews.clear();
        publishingStreamId = null;
        if (wasInRoom && listener != null) {
            TRTCCloudListener heard = listener;
            new Handler(Looper.getMainLooper()).post(() -> heard.onExitRoom(0));
        }
    }

    /** The room this client is in, or null outside a room. */
    public String getRoomId() {
        return inRoom ? params.strRoomId : null;
    }

    /** Whether the remote user's audio is muted here. */
    public boolean isRemoteAudioMuted(String userId) {
        return remoteAudioMuted.getOrDefault(userId, allRemoteAudioMuted);
    }

    /** The stream this client publishes, or null. */
    public String getPublishingStreamId() {
        return publishingStreamId;
    }

    // The room's other side

    /** A remote user enters the room this client is in (its id carries the command). */
    public void remoteUserEnter(String userId) {
        // The SDK has no such method, nor getRoomId, isRemoteAudioMuted or getPublishingStreamId;
        // there, remote users arrive only from the server. Here nothing happens outside a room or
        // without a listener.
        if (inRoom && listener != null) {
            listener.onRemoteUserEnterRoom(userId);
        }
    }

    public void remoteUserLeave(String userId, int reason) {
        if (inRoom && listener != null) {
            listener.onRemoteUserLeaveRoom(userId, reason);
        }
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    // Local video

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        this.localView = view;
    }

    public void updateLocalView(TXCloudVideoView view) {
        this.localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void setLocalViewFillMode(int mode) {
        this.localViewFillMode = mode;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        this.localRenderParams = params;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        this.videoEncParams = param;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        this.encoderMirror = mirror;
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        this.localVideoMuted = mute;
    }

    public void muteLocalAudio(boolean mute) {
        this.localAudioMuted = mute;
    }

    public float getMaxZoom() {
        // Fixed at 1 here, so no zoom is offered; the SDK reports the camera's largest zoom
        // factor.
        return 1f;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        this.watermark = image;
        this.watermarkX = x;
        this.watermarkY = y;
        this.watermarkWidth = width;
    }

    /**
     * There is no camera frame: the local user's snapshot (userId null) is what the local view
     * shows, drawn at its size; with no laid-out local view, or for a remote user, the listener
     * gets null.
     */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        if (listener == null) {
            return;
        }
        Bitmap frame = null;
        if (userId == null && localView != null && localView.getWidth() > 0 && localView.getHeight() > 0) {
            frame = Bitmap.createBitmap(localView.getWidth(), localView.getHeight(), Bitmap.Config.ARGB_8888);
            localView.draw(new Canvas(frame));
        }
        listener.onSnapshotComplete(frame);
    }

    // Remote users

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        if (mute) {
            mutedRemoteVideo.add(userId);
        } else {
            mutedRemoteVideo.remove(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        this.allRemoteAudioMuted = mute;
        remoteAudioMuted.clear();
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        this.allRemoteVideoMuted = mute;
    }

    // Publishing, recording, screen share

    public void startPublishing(String streamId, int streamType) {
        this.publishingStreamId = streamId;
    }

    /** The listener is told at once that publishing stopped. */
    public void stopPublishing() {
        publishingStreamId = null;
        if (listener != null) {
            // The SDK reports onStopPublishing once the server confirms. Here it comes at once,
            // with code 0 and an empty message, even when nothing was being published.
            listener.onStopPublishing(0, "");
        }
    }

    /** Nothing is written; the listener is told the recording began at the given path. */
    public void startLocalRecording(TRTCCloudDef.TRTCLocalRecordingParams params) {
        this.recordingParams = params;
        if (listener != null) {
            listener.onLocalRecordBegin(0, params == null ? null : params.filePath);
        }
    }

    public void stopLocalRecording() {
        recordingParams = null;
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams,
                                   TRTCCloudDef.TRTCScreenShareParams shareParams) {
        this.screenEncParams = encParams;
    }

    // Audio mixing

    public void enableMixExternalAudioFrame(boolean enablePublish, boolean enablePlayout) {
        this.mixExternalPublish = enablePublish;
        this.mixExternalPlayout = enablePlayout;
    }

    public void setMixExternalAudioVolume(int publishVolume, int playoutVolume) {
        this.mixPublishVolume = publishVolume;
        this.mixPlayoutVolume = playoutVolume;
    }

    /** Nothing is mixed: there is no outgoing stream. */
    public void mixExternalAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
    }

    public void enableCustomAudioCapture(boolean enable) {
        this.customAudioCapture = enable;
    }
}
