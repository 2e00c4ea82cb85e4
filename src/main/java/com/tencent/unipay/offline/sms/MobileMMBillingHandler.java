package com.tencent.unipay.offline.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy handler for the billing listener. onBillingFinish goes to the game base's
 * onBillingFinish with raw args; equals is false, all else null.
 */
final class MobileMMBillingHandler implements InvocationHandler {
	private TencentUnipayMobileMMGameBase base;
	
	MobileMMBillingHandler(TencentUnipayMobileMMGameBase base) {
		this.base = base;
	}

	@Override
	public final Object invoke(final Object proxy, final Method method,
				final Object[] args)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			final String methodName = method.getName();
			if (methodName.equals("onBillingFinish")){
				base.onBillingFinish(args);
				return null;
			}else if (methodName.equals("equals")){
				return false;
			}else{
				return null;
			}
	}
}
