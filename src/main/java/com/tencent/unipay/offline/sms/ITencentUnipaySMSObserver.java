/*
 * Receives the outcome of an SMS send: a failure code with its message, or success.
 */
package com.tencent.unipay.offline.sms;

public interface ITencentUnipaySMSObserver
{
  void onSendFail(int code, String message);

  void onSendSucc();
}
