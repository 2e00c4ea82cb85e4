/*
 * Drives an optional SMS purchase library through reflection, around one shared purchase object.
 * getSmsPurchaseInstance loads the class and creates that object. setAppInfo, getReason, smsInit
 * and smsOrder all use both, so getSmsPurchaseInstance must run first or they fail with
 * NullPointerException. smsInit and smsOrder pass dynamic proxies of the library's listener
 * interface, each with a handler given this instance. onInitFinish and onBillingFinish turn result
 * codes into reason text through getReason and forward them to the app-level callback.
 */
package com.tencent.unipay.offline.sms;

import android.content.Context;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class TencentUnipayMobileMMGameBase {
    private static TencentUnipayMobileMMGameBase instance = null;
    /**
     * Both are static, so every instance and every call works with the same purchase object.
     */
    private static Class purchaseClass = null;
    private static Object purchase = null;

    // Called by the init listener proxy with the callback's arguments
    void onInitFinish(Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The first argument is parsed through String.valueOf and parseInt, then turned into text
        // by the library's own getReason.
        String reason = getReason(Integer.parseInt(String.valueOf(args[0])));
        TencentUnipayAPI.mmMobilepayCallBack.onInitFinish(reason);
    }

    // Called by the order listener proxies with the callback's arguments
    void onBillingFinish(Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int code = Integer.parseInt(String.valueOf(args[0]));
        // The second argument must be a HashMap or null; any other type throws ClassCastException.
        HashMap result = (HashMap) args[1];
        String reason = getReason(code);
        // Code 1001 is reported as a send success. The eight codes listed below are reported as
        // failures with their reason; for example, 1204 reports sendfail with getReason(1204). Any
        // other code is only forwarded.
        if (code == 1001) {
            TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
        } else if (code == 1011 || code == 1204 || code == 1209 || code == 1210 || code == 1211
                || code == 1212 || code == 1213 || code == 1214) {
            TencentUnipayTools.setDataReport("sdk.sms.sendfail", reason);
        }
        TencentUnipayAPI.mmMobilepayCallBack.onBillingFinish(code, result, reason);
    }

    public static TencentUnipayMobileMMGameBase getInstance() {
        if (instance == null)
            instance = new TencentUnipayMobileMMGameBase();
        return instance;
    }

    public String getReason(int code)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] paramTypes = { Integer.TYPE };
        // getDeclaredMethod matches only methods SMSPurchase declares itself. smsInit and smsOrder
        // use getMethod, which also finds inherited public methods.
        Method method = purchaseClass.getDeclaredMethod("getReason",
                paramTypes);
        return (String) method.invoke(purchase, code);
    }

    public void getSmsPurchaseInstance()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException {
        purchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");
        Constructor[] constructors = purchaseClass.getDeclaredConstructors();
        // After this, isAccessible is true for every constructor, so the loop below runs each one.
        // May throw SecurityException if access cannot be granted.
        AccessibleObject.setAccessible(constructors, true);
        for (Constructor constructor : constructors) {
            if (constructor.isAccessible()) {
                // newInstance is called with no arguments, so each constructor must take none.
                // When there are several, purchase keeps the last one built.
                purchase = constructor.newInstance();
            }
        }
    }

    public void setAppInfo(String appId, String appKey)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] paramTypes = { String.class, String.class };
        Method method = purchaseClass.getDeclaredMethod("setAppInfo",
                paramTypes);
        method.invoke(purchase, appId, appKey);
    }

    public void smsInit(Context context)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
        Class[] paramTypes = {Context.class, listenerClass};
        Method method = purchaseClass.getMethod("smsInit",
                paramTypes);
        Class[] proxyInterfaces = {listenerClass};
        Object listener = Proxy.newProxyInstance(purchaseClass.getClassLoader(), proxyInterfaces, new MobileMMInitHandler(this));
        // Called on the shared purchase object, which must already exist.
        method.invoke(purchase, context, listener);
    }

    public void smsOrder(Context context, String code)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
        Class[] paramTypes = {Context.class, String.class, listenerClass, String.class};
        Method method = purchaseClass.getMethod("smsOrder",
                paramTypes);
        Class[] proxyInterfaces = {listenerClass};
        // The listener handler here is MobileMMBillingProxy; the three-argument overload uses
        // MobileMMBillingHandler instead.
        Object listener = Proxy.newProxyInstance(purchaseClass.getClassLoader(), proxyInterfaces, new MobileMMBillingProxy(this));
        // Without extra data the four-parameter order gets null as its last argument.
        method.invoke(purchase, context, code, listener, null);
    }

    public void smsOrder(Context context, String code, String extra)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
        Class[] paramTypes = {Context.class, String.class, listenerClass, String.class};
        Method method = purchaseClass.getMethod("smsOrder",
                paramTypes);
        Class[] proxyInterfaces = {listenerClass};
        Object listener = Proxy.newProxyInstance(purchaseClass.getClassLoader(), proxyInterfaces, new MobileMMBillingHandler(this));
        // extra is passed to the library as given, including null.
        method.invoke(purchase, context, code, listener, extra);
    }
}
