package com.tencent.unipay.offline.common;

import android.view.View;

/**
 * Forwards a view click to the builder's positive-button listener, passing the dialog and -1.
 */
final class PositiveClickListener implements View.OnClickListener {
    private TencentUnipayAlertDialog.Builder builder;
    private final TencentUnipayAlertDialog dialog;

    PositiveClickListener(TencentUnipayAlertDialog.Builder builder, TencentUnipayAlertDialog dialog) { this.builder = builder;
        this.dialog = dialog;
    }

    /**
     * The listener is read from the builder at click time, so it may be set after this object is
     * built. It must be non-null by then. -1 matches DialogInterface.BUTTON_POSITIVE.
     */
    @Override
    public final void onClick(View view) { this.builder.positiveButtonListener.onClick(this.dialog, -1); }
}
