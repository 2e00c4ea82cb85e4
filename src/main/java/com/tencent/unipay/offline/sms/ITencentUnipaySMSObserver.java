package com.tencent.unipay.offline.sms;

/**
 * Receives the outcome of an SMS send.
 */
public abstract interface ITencentUnipaySMSObserver
{
  /**
   * code and message describe why the send failed.
   */
  public abstract void onSendFail(int code, String message);

  public abstract void onSendSucc();
}
