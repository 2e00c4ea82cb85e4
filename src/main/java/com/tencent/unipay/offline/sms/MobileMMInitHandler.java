/*
 * Acts as a dynamic-proxy handler for an init listener: an onInitFinish call hands its raw
 * argument array to the game base's onInitFinish, equals always answers false, and any other
 * method name yields null.
 */
package com.tencent.unipay.offline.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class MobileMMInitHandler implements InvocationHandler {
	private TencentUnipayMobileMMGameBase base;
	
	MobileMMInitHandler(TencentUnipayMobileMMGameBase base) {
		this.base = base;
	}

	@Override
	public final Object invoke(final Object proxy, final Method method,
				final Object[] args)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			final String methodName = method.getName();
			if (methodName.equals("onInitFinish")){
				base.onInitFinish(args);
				return null;
			}else if (methodName.equals("equals")){
				return false;
			}else{
				return null;
			}
	}
}
