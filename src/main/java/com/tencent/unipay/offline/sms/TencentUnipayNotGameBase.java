/*
 * Runs one SMS payment at a time on a single shared instance. showPayDialog resets the result to a
 * cancel and builds a dialog that cannot be cancelled; its positive listener gets this object and
 * the order's point. toSendSMS queues one SMS task with TencentUnipaySendMessage, registers the
 * observer and starts sending. MyHandler, reached through the static handler, turns message codes
 * into dialog text and stores resultCode and resultMessage, which the buttons later report.
 */
package com.tencent.unipay.offline.sms;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayCommMethod;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayJniClient;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

/**
 * Pays without a game base: asks the player, sends the order SMS itself and shows the outcome;
 * the back button then reports it. The handler binds to the looper of the thread that first calls
 * getInstance.
 */
public class TencentUnipayNotGameBase {
    private static TencentUnipayNotGameBase instance = null;
    /**
     * Static, and set again by each constructor call, so it belongs to the one instance
     * getInstance keeps.
     */
    static Handler handler = null;
    TencentUnipayAlertDialog.Builder dialogBuilder = null;
    TencentUnipayAlertDialog payDialog = null;
    /**
     * Stays null until MyHandler handles MSG_SEND and looks the view up in the pay dialog.
     */
    TextView messageView = null;
    Button backButton = null;
    /**
     * What the negative (later back) button reports: a cancel until a send result replaces it.
     */
    int resultCode = TencentUnipayGlobalInfo.RESULTCODE_CANCEL;
    /**
     * Kept in step with resultCode: each place that sets one also sets the other.
     */
    String resultMessage = "支付取消";
    /**
     * Made once per instance and registered with the sender on every call to toSendSMS.
     */
    private ITencentUnipaySMSObserver observer = new NotGameSmsObserver(this);

    private TencentUnipayNotGameBase() {
        handler = new MyHandler(this);
    }

    public static TencentUnipayNotGameBase getInstance() {
        if (instance == null) {
            instance = new TencentUnipayNotGameBase();
        }
        return instance;
    }

    /**
     * Shows the order in progress; OK sends the SMS for its point.
     */
    public void showPayDialog() {
        TencentUnipayDataInterface data = TencentUnipayDataInterface.singleton();
        // Resets the result so a second payment does not report the outcome of the first.
        resultCode = TencentUnipayGlobalInfo.RESULTCODE_CANCEL;
        resultMessage = "支付取消";
        dialogBuilder = new TencentUnipayAlertDialog.Builder(TencentUnipayAPI.fromActivity);
        dialogBuilder.setTitle(TencentUnipayCommMethod.getStringId("unipay_string_wxts"));
        // For money 6 and goods name G the text reads 通过话费花6元购买G(点击确定发送短信).
        dialogBuilder.setMessage("通过话费花" + data.getMoney() + "元购买" + data.getGoodsName() + "(点击确定发送短信)");
        dialogBuilder.setPositiveButton(TencentUnipayCommMethod.getStringId("unipay_string_sure"), new NotGameSendClickListener(this, data.getPoint()));
        dialogBuilder.setNegativeButton(TencentUnipayCommMethod.getStringId("unipay_string_cancel"), new NotGameCancelClickListener(this));
        payDialog = dialogBuilder.create();
        // Keeps the dialog from being dismissed except through its buttons, so the result is
        // always reported by a button listener.
        payDialog.setCancelable(false);
        payDialog.show();
    }

    /**
     * Sends the order SMS for feePoint to the number the native bridge gives for it, on the SIM's
     * carrier (Unicom or else Mobile). The text is imsi + offerid + goodsid + money.
     */
    void toSendSMS(int feePoint, String mark) {
        TencentUnipayDataInterface data = TencentUnipayDataInterface.singleton();
        SMSCode code = new SMSCode();
        // Both carriers get the same number and the same order text, so the carrier check below
        // only picks between equal values. MobileMoney and UnicomMoney stay 0.
        code.BillingPointMoney = feePoint;
        code.MobileNum = code.UnicomNum = TencentUnipayJniClient.getPhoneNum(feePoint);
        // Plain concatenation: with IMSI I, offer 1450000001, goods g1 and money 6, the text is I
        // + "1450000001g16".
        code.MobileOrder = code.UnicomOrder = TencentUnipayTools.getIMSI() + data.getOfferId() + data.getGoodsId() + data.getMoney();
        // Operator code 2 takes the Unicom fields; any other code takes the Mobile ones.
        boolean unicom = new TencentUnipayOperatorInfo(TencentUnipayAPI.fromActivity).getOperator() == 2;
        TencentUnipaySendMessage.SMSTask task = new TencentUnipaySendMessage.SMSTask();
        task.number = unicom ? code.UnicomNum : code.MobileNum;
        task.text = unicom ? code.UnicomOrder : code.MobileOrder;
        task.mark = mark;
        // The task is queued and the observer registered before SendSMS, so the observer is in
        // place before sending starts.
        TencentUnipaySendMessage.getInstance().addSMSTask(task);
        TencentUnipaySendMessage.getInstance().registerObserver(observer);
        TencentUnipaySendMessage.getInstance().SendSMS();
    }

    /**
     * Updates the dialog for each sending stage. It keeps a reference to the base and writes the
     * base's view and result fields directly.
     */
    public static class MyHandler extends Handler {
        private TencentUnipayNotGameBase base;

        public MyHandler(TencentUnipayNotGameBase unipayNotGameBase) {
            this.base = unipayNotGameBase;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Unknown codes return at once. MSG_TIMEOUT has no body of its own, so it falls out of
            // the switch to the timeout handling below.
            switch (message.what) {
                default:
                    return;
                case TencentUnipayGlobalInfo.MSG_SEND:
                    // The only place messageView is set, so the later stages rely on MSG_SEND
                    // having been handled first.
                    this.base.messageView = (TextView) this.base.payDialog.getView().findViewById(TencentUnipayCommMethod.getId("unipay_id_DialogMessage"));
                    this.base.messageView.setText("支付中...");
                    return;
                case TencentUnipayGlobalInfo.MSG_DELIVED:
                    this.base.messageView.setText("支付成功！");
                    this.base.backButton.setVisibility(View.VISIBLE);
                    this.base.backButton.setText("返回");
                    // From here the back button reports success instead of the cancel set in
                    // showPayDialog.
                    this.base.resultCode = TencentUnipayGlobalInfo.RESULTCODE_SUCCESS;
                    this.base.resultMessage = "支付成功";
                    return;
                case TencentUnipayGlobalInfo.MSG_FAILED:
                    this.base.messageView.setText("支付失败");
                    this.base.backButton.setVisibility(View.VISIBLE);
                    this.base.backButton.setText("返回");
                    this.base.resultCode = TencentUnipayGlobalInfo.RESULTCODE_FAIL;
                    this.base.resultMessage = "支付失败";
                    return;
                case TencentUnipayGlobalInfo.MSG_TIMEOUT:

            }
            // Reached only for MSG_TIMEOUT, because every other case returns.
            this.base.messageView.setText("短信发送超时");
            this.base.backButton.setVisibility(View.VISIBLE);
            this.base.backButton.setText("返回");
            this.base.resultCode = TencentUnipayGlobalInfo.RESULTCODE_TIMEOUT;
            this.base.resultMessage = "短信发送超时";
        }
    }

    /**
     * Holds the number, order text and amount for each carrier of one billing point.
     */
    public static class SMSCode {
        protected String MobileOrder;
        protected String MobileNum;
        protected int MobileMoney;
        protected String UnicomOrder;
        protected String UnicomNum;
        protected int UnicomMoney;
        protected int BillingPointMoney;

        public SMSCode()
        {
            this.MobileOrder = null;
            this.MobileNum = null;
            this.MobileMoney = 0;

            this.UnicomOrder = null;
            this.UnicomNum = null;
            this.UnicomMoney = 0;

            this.BillingPointMoney = 0;
        }
    }
}
