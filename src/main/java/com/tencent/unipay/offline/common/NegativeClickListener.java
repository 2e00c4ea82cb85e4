package com.tencent.unipay.offline.common;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a view click to the builder's negative-button listener, passing the dialog and
 * BUTTON_NEGATIVE.
 */
final class NegativeClickListener implements View.OnClickListener {
    private TencentUnipayAlertDialog.Builder builder;
    private final TencentUnipayAlertDialog dialog;

    NegativeClickListener(TencentUnipayAlertDialog.Builder builder, TencentUnipayAlertDialog dialog) { this.builder = builder;
        this.dialog = dialog;
    }

    /**
     * The listener is read at click time and must be non-null then.
     */
    @Override
    public final void onClick(View view) { this.builder.negativeButtonListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE); }
}
