package com.tencent.unipay.offline.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler that sends onResult to onPayResult. equals always answers false, and any other
 * method returns null.
 */
final class MobileHEResultHandler implements InvocationHandler {
	private TencentUnipayMobileHEGameBase base;

	MobileHEResultHandler(TencentUnipayMobileHEGameBase base){
		this.base = base;
	}

	@Override
	public final Object invoke(final Object proxy, final Method method,
			final Object[] args) {
		String methodName = method.getName();
		if (methodName.equals("onResult")) {
			base.onPayResult(args);
			return null;
		} else if (methodName.equals("equals")) {
			return false;
		} else {
			return null;
		}
	}
}
