package com.tencent.unipay.offline.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a view click to the builder's positive-button listener, passing the dialog and
 * BUTTON_POSITIVE.
 */
final class PositiveClickListener implements View.OnClickListener {
    private TencentUnipayAlertDialog.Builder builder;
    private final TencentUnipayAlertDialog dialog;

    PositiveClickListener(TencentUnipayAlertDialog.Builder builder, TencentUnipayAlertDialog dialog) { this.builder = builder;
        this.dialog = dialog;
    }

    /**
     * The listener is read from the builder at click time, so it may be set after this object is
     * built. It must be non-null by then.
     */
    @Override
    public final void onClick(View view) { this.builder.positiveButtonListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE); }
}
