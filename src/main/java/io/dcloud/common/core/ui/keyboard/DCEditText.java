package io.dcloud.common.core.ui.keyboard;

import android.content.Context;
import android.widget.EditText;

/**
 * The program's edit text; ApiCompat sets its custom insertion action mode callback.
 */
public class DCEditText extends EditText {
    public DCEditText(Context context) {
        super(context);
    }
}
