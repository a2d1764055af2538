package d.e.c.v.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Stand-in: ZXing's IntentIntegrator under the short name IndexAvtivity uses; it hands each call
 * on to the served com.google.zxing:android-integration.
 */
public class a_2 {
    private final IntentIntegrator integrator;

    public a_2(Activity activity) {
        integrator = new IntentIntegrator(activity);
    }

    /** initiateScan */
    public AlertDialog e() {
        return integrator.initiateScan();
    }

    /** parseActivityResult: null when the result is not the scanner's */
    public static b_2 g(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new b_2(result);
    }
}
