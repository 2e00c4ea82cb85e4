package com.tencent.unipay.offline.sms;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tencent.unipay.offline.common.TencentUnipayCommMethod;

/**
 * Updates the pay dialog on the handler's thread. what is 1 = in progress, 2 = success, 3 =
 * failure, 4 = timeout. Any other value is ignored.
 */
public class TencentUnipayNotGameBase$MyHandler extends Handler {
    private TencentUnipayNotGameBase base;

    public TencentUnipayNotGameBase$MyHandler(TencentUnipayNotGameBase unipayNotGameBase) {
        this.base = unipayNotGameBase;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                return;
            case 1:
                // Cases 2 to 4 use the messageView stored here and assume it and backButton are
                // already non-null.
                this.base.messageView = ((TextView) this.base.payDialog.getView().findViewById(TencentUnipayCommMethod.getId("unipay_id_DialogMessage")));
                this.base.messageView.setText("支付中...");
                return;
            case 2:
                this.base.messageView.setText("支付成功！");
                this.base.backButton.setVisibility(View.VISIBLE);
                this.base.backButton.setText("返回");
                // The result codes are 0 for success, -1 for failure and 2 for timeout.
                this.base.resultCode = 0;
                this.base.resultMessage = "支付成功";
                return;
            case 3:
                this.base.messageView.setText("支付失败");
                this.base.backButton.setVisibility(View.VISIBLE);
                this.base.backButton.setText("返回");
                this.base.resultCode = -1;
                this.base.resultMessage = "支付失败";
                return;
            case 4:

        }
        // Only what == 4 reaches this code; every other case returns inside the switch.
        this.base.messageView.setText("短信发送超时");
        this.base.backButton.setVisibility(View.VISIBLE);
        this.base.backButton.setText("返回");
        this.base.resultCode = 2;
        this.base.resultMessage = "短信发送超时";
    }
}
