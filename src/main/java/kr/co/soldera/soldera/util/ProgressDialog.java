/*
 * A Dialog with the customProgress style whose content, the dialog_spinner_general layout, is set
 * in the constructor, so a new instance can be shown directly.
 */
package kr.co.soldera.soldera.util;

import android.app.Dialog;
import android.content.Context;

import kr.co.soldera.soldera.R;

public class ProgressDialog extends Dialog{

    @SuppressWarnings("deprecation")
	public ProgressDialog(Context context) {
        super(context, R.style.customProgress);
        setContentView(R.layout.dialog_spinner_general);
    }

}
