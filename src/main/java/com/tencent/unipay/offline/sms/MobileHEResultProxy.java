package com.tencent.unipay.offline.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Routes the same way as MobileHEResultHandler: onResult goes to onPayResult, equals is false,
 * all else null.
 */
final class MobileHEResultProxy implements InvocationHandler {
    private TencentUnipayMobileHEGameBase base;

    MobileHEResultProxy(TencentUnipayMobileHEGameBase base) {
        this.base = base;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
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
