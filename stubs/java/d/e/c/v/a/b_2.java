package d.e.c.v.a;

import com.google.zxing.integration.android.IntentResult;

/**
 * Stand-in: ZXing's IntentResult under the short name IndexAvtivity uses (served
 * com.google.zxing:android-integration).
 */
public class b_2 {
    private final IntentResult result;

    b_2(IntentResult result) {
        this.result = result;
    }

    /** getContents */
    public String a() {
        return result.getContents();
    }
}
