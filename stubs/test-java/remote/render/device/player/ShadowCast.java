package remote.render.device.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import stubs.nplayer.StandIns;

/**
 * Test stand-in for the Cast device and Google's services, which cannot start here: Robolectric shadows of
 * the served cast framework's CastContext, SessionManager, CastSession and RemoteMediaClient, as BookMark
 * uses them (set for all tests in robolectric.properties). {@link #connect()} makes a Cast session current
 * until {@link #disconnect()} (without one, CastContext.getSharedInstance() answers null, as without Google's
 * services); its media client is a receiver that keeps the loaded media, its player state and position (on the
 * system clock while playing), and reports each change to the registered callbacks. Like stubs.upnp.MediaRenderer,
 * loading fetches the media's URL and reads the duration from its MP4 header (a URL it cannot fetch ends idle with
 * an error); playback ends by the clock at the end of the media.
 */
public class ShadowCast {
    private static CastContext context;
    private static SessionManager sessions;
    private static CastSession session;
    private static RemoteMediaClient client;

    /** Makes a Cast device the current session; answers its receiver. */
    public static Receiver connect() throws Exception {
        context = blank(CastContext.class);
        sessions = blank(SessionManager.class);
        session = blank(CastSession.class);
        client = blank(RemoteMediaClient.class);
        return (Receiver) Shadow.extract(client);
    }

    /** Ends the Cast session: no session is current. */
    public static void disconnect() {
        context = null;
        sessions = null;
        session = null;
        client = null;
    }

    /** An instance made without running its constructor (which needs Google's services), with its shadow. */
    private static <T> T blank(Class<T> type) throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object instance = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().startsWith("$$robo$init")) {   // Robolectric's hook creating the shadow
                method.setAccessible(true);
                method.invoke(instance);
            }
        }
        return type.cast(instance);
    }

    @Implements(value = CastContext.class)
    public static class CastContextShadow {
        @Implementation
        public static CastContext getSharedInstance() { return context; }

        @Implementation
        protected SessionManager getSessionManager() { return sessions; }
    }

    @Implements(value = SessionManager.class)
    public static class SessionManagerShadow {
        @Implementation
        protected CastSession getCurrentCastSession() { return session; }
    }

    @Implements(value = CastSession.class)
    public static class CastSessionShadow {
        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() { return client; }
    }

    /** The Cast device's receiver behind the session's RemoteMediaClient. */
    @Implements(value = RemoteMediaClient.class)
    public static class Receiver {
        private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<RemoteMediaClient.Callback>();
        private final Handler clock = new Handler(Looper.getMainLooper());
        private final Runnable end = new Runnable() {
            public void run() { report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED); }
        };
        public MediaInfo media;
        public long[] activeTrackIds;
        private boolean autoplay;
        private long duration, position, since;
        private int state = MediaStatus.PLAYER_STATE_UNKNOWN, idleReason = MediaStatus.IDLE_REASON_NONE;

        @Implementation
        protected void registerCallback(RemoteMediaClient.Callback callback) { callbacks.add(callback); }

        @Implementation
        protected void unregisterCallback(RemoteMediaClient.Callback callback) { callbacks.remove(callback); }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo info, boolean autoplay,
                long playPosition, long[] activeTrackIds, JSONObject customData) {
            media = info;
            this.activeTrackIds = activeTrackIds;
            this.autoplay = autoplay;
            duration = 0;
            position = playPosition;
            report(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
            try {
                duration = Math.round(StandIns.mp4Duration(StandIns.readAll(new URL(info.getContentId()).openStream())) * 1000);
            } catch (IOException e) {
                report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
                return null;
            }
            report(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            report(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            report(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
            report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(long position) {
            this.position = Math.max(0, Math.min(duration, position));
            since = SystemClock.uptimeMillis();
            report(state, idleReason);
            return null;
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            if (state != MediaStatus.PLAYER_STATE_PLAYING) return position;
            return Math.min(duration, position + SystemClock.uptimeMillis() - since);
        }

        @Implementation
        protected long getStreamDuration() { return duration; }

        @Implementation
        protected boolean isPlaying() { return state == MediaStatus.PLAYER_STATE_PLAYING; }

        @Implementation
        protected MediaStatus getMediaStatus() {
            if (state == MediaStatus.PLAYER_STATE_UNKNOWN) return null;
            String[] states = { "UNKNOWN", "IDLE", "PLAYING", "PAUSED", "BUFFERING" };
            String[] reasons = { "NONE", "FINISHED", "CANCELLED", "INTERRUPTED", "ERROR" };
            try {
                JSONObject json = new JSONObject().put("mediaSessionId", 1).put("playerState", states[state])
                        .put("currentTime", getApproximateStreamPosition() / 1000.0).put("playbackRate", 1);
                if (state == MediaStatus.PLAYER_STATE_IDLE) json.put("idleReason", reasons[idleReason]);
                return new MediaStatus(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        /** A new player state (the position kept up to now; while playing, the end timed), told to every callback. */
        private void report(int newState, int newIdleReason) {
            position = getApproximateStreamPosition();
            since = SystemClock.uptimeMillis();
            state = newState;
            idleReason = newIdleReason;
            clock.removeCallbacks(end);
            if (state == MediaStatus.PLAYER_STATE_PLAYING) clock.postDelayed(end, duration - position);
            for (RemoteMediaClient.Callback callback : new ArrayList<RemoteMediaClient.Callback>(callbacks))
                callback.onStatusUpdated();
        }
    }
}
