/*
 * Routes calls on a dynamic proxy to the billing game base. An onBillingFinish call passes its raw
 * argument array to onBillingFinish, and equals answers false, so the proxy never equals anything,
 * not even itself. Every other method returns null.
 */
package com.tencent.unipay.offline.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class MobileMMBillingProxy implements InvocationHandler {
    private TencentUnipayMobileMMGameBase base;

    MobileMMBillingProxy(TencentUnipayMobileMMGameBase base) {
        this.base = base;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String methodName = method.getName();
        if (methodName.equals("onBillingFinish")) {
            base.onBillingFinish(args);
            return null;
        } else if (methodName.equals("equals")) {
            return false;
        } else {
            return null;
        }
    }
}
