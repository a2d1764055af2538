package cdn.duks.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.util.HashMap;

import cdn.duks.standout.ui.Window;

/**
 * Stand-in for the floating-window library fork (a StandOut fork) PopupVideoWindow extends,
 * written from its callers. A service that shows its
 * windows through the WindowManager: the statics send it show / send-data / close-all intents;
 * show builds a window (ui.Window), lets the subclass fill its body (createAndAttachView), sizes
 * it with the params of getParams, adds it to the WindowManager and runs in the foreground with a
 * notification (getPersistentNotificationRemoteViews' custom view when it gives one); close-all
 * asks onClose and removes the windows.
 */
public abstract class StandOutWindow extends Service {
    static final String ACTION_SHOW = "cdn.duks.standout.SHOW";
    static final String ACTION_SEND_DATA = "cdn.duks.standout.SEND_DATA";
    static final String ACTION_CLOSE_ALL = "cdn.duks.standout.CLOSE_ALL";
    private static final String CHANNEL = "standout";

    private static final HashMap<Class<?>, SparseArray<Window>> windows = new HashMap<Class<?>, SparseArray<Window>>();

    /** shows the window id of the service cls (a new one, or the hidden one again) */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
    }

    /** the same as show(context, cls, id): the fork's second static for it */
    public static void showWindow(Context context, Class<? extends StandOutWindow> cls, int id) {
        show(context, cls, id);
    }

    /** sends data to the window toId of the service toCls (it arrives in onReceiveData) */
    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode, Bundle data,
            Class<?> fromCls, int fromId) {
        Intent intent = new Intent(context, toCls).setAction(ACTION_SEND_DATA);
        intent.putExtra("id", toId).putExtra("requestCode", requestCode).putExtra("wei.data", data);
        intent.putExtra("fromCls", fromCls).putExtra("fromId", fromId);
        context.startService(intent);
    }

    /** closes every window of the service cls */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    private WindowManager windowManager;

    /** fills the window's body */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** the window's layout params (size, position, min and max sizes) */
    public abstract StandOutLayoutParams getParams(int id, Window window);

    /** the notification's small icon */
    public abstract int getAppIcon();

    /** the notification's title (and its channel's name) */
    public abstract String getAppName();

    /** the window is about to close: true keeps it open */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** the notification's text */
    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    /** data sent with sendData */
    public void onReceiveData(int id, int requestCode, Bundle data, Class fromCls, int fromId) {
    }

    /** the window was resized with a pinch (on each move and when a finger lifts) */
    public void onResize(int id, Window window, View view, MotionEvent event) {
    }

    /** the window's StandOutFlags */
    public int getFlags(int id) {
        return 0;
    }

    /** the custom notification view; null: a plain notification */
    public RemoteViews getPersistentNotificationRemoteViews() {
        return null;
    }

    /** the subclass's own action receiver hands its intents here */
    public void onReceiveAction(Intent intent) {
    }

    /** refreshes the notification (after a play-state change) */
    public void updatePersistentNotification() {
        if (windowsOf().size() > 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notificationId(), buildNotification(windowsOf().keyAt(0)));
        }
    }

    /** hides (true) or shows again (false) every window of this service */
    public void setAllWindowsHidden(boolean hidden) {
        SparseArray<Window> all = windowsOf();
        for (int i = 0; i < all.size(); i++) {
            all.valueAt(i).setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /** the window id of this service, or null */
    public final Window getWindow(int id) {
        return windowsOf().get(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra("id", 0);
        if (ACTION_SHOW.equals(intent.getAction())) {
            show(id);
        } else if (ACTION_SEND_DATA.equals(intent.getAction())) {
            onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("wei.data"),
                    (Class) intent.getSerializableExtra("fromCls"), intent.getIntExtra("fromId", 0));
        } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
            closeAll();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    private SparseArray<Window> windowsOf() {
        SparseArray<Window> all = windows.get(getClass());
        if (all == null) {
            all = new SparseArray<Window>();
            windows.put(getClass(), all);
        }
        return all;
    }

    private void show(int id) {
        Window window = getWindow(id);
        if (window == null) {
            window = new Window(this, id);
            createAndAttachView(id, window.body);
            StandOutLayoutParams params = getParams(id, window);
            window.setLayoutParams(params);
            windowsOf().put(id, window);
            windowManager.addView(window, params);
        } else {
            window.setVisibility(View.VISIBLE);
        }
        startForeground(notificationId(), buildNotification(id));
    }

    private void closeAll() {
        SparseArray<Window> all = windowsOf();
        for (int i = all.size() - 1; i >= 0; i--) {
            Window window = all.valueAt(i);
            if (onClose(all.keyAt(i), window)) {
                continue;
            }
            if (window.isAttachedToWindow()) {
                windowManager.removeView(window);
            }
            all.removeAt(i);
        }
        if (all.size() == 0) {
            stopForeground(true);
        }
    }

    private int notificationId() {
        return getClass().hashCode();
    }

    private Notification buildNotification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName()).setContentText(getPersistentNotificationMessage(id)).setOngoing(true);
        RemoteViews custom = getPersistentNotificationRemoteViews();
        if (custom != null) {
            builder.setContent(custom);
        }
        return builder.build();
    }

    /** WindowManager params with the window's min and max sizes */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        /** pixels a touch moves before it drags */
        public int threshold = 10;
        public int minWidth;
        public int minHeight;
        public int maxWidth;
        public int maxHeight;

        public StandOutLayoutParams(int id, int w, int h) {
            this(id, w, h, 0, 0);
        }

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
