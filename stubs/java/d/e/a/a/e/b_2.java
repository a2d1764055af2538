package d.e.a.a.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in: the Tasks API's Task under the short name IndexAvtivity uses. A task is made
 * finished (successful or not); listeners run on the main thread, as the real API calls them.
 */
public class b_2<T> {
    private final boolean successful;

    public b_2(boolean successful) {
        this.successful = successful;
    }

    /** isSuccessful */
    public boolean b() {
        return successful;
    }

    /** addOnCompleteListener(Activity, OnCompleteListener) */
    public b_2<T> a(Activity activity, final a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(b_2.this);
            }
        });
        return this;
    }
}
