/*
 * Drives an optional billing library by reflection. initializeApp loads GameInterface, stores it
 * and calls its initializer. doBilling reads that stored class, so one initializeApp overload must
 * run first. Each doBilling wraps the library's pay-callback interface in a dynamic proxy whose
 * handler is given this instance. onPayResult takes a callback's arguments, reports success or
 * failure and forwards everything to the app-level callback. Checked reflection errors from
 * doBilling reach the caller unchanged through rethrow.
 */
package com.tencent.unipay.offline.sms;

import android.app.Activity;
import android.content.Context;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TencentUnipayMobileHEGameBase
{
    /**
     * Stays null until an initializeApp call. A doBilling call before that fails with
     * NullPointerException inside the try, which is then rethrown.
     */
    private static Class gameInterfaceClass = null;
    private static TencentUnipayMobileHEGameBase instance = null;

    // Called by the billing callback proxies with the callback's arguments
    void onPayResult(Object[] args)
    {
        // String.valueOf then parseInt accepts either an Integer or a numeric String. For example,
        // Integer 2 becomes "2" and then 2. A non-numeric value throws NumberFormatException.
        int resultCode = Integer.parseInt(String.valueOf(args[0]));
        String message = String.valueOf(args[1]);
        Object extra = args[2];
        // Code 1 is reported as a send success, and code 2 as a failure carrying extra as text.
        // Any other code is not reported but is still forwarded.
        if (resultCode == 1)
            TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
        else if (resultCode == 2)
            TencentUnipayTools.setDataReport("sdk.sms.sendfail", String.valueOf(extra));
        TencentUnipayAPI.heMobilepayCallBack.onResult(resultCode, message, extra);
    }

    public static TencentUnipayMobileHEGameBase getInstance()
    {
        if (instance == null)
            instance = new TencentUnipayMobileHEGameBase();
        return instance;
    }

    public void doBilling(Context context, boolean useSdkUI, int type, String billingIndex, String cpParam)
    {
        try
        {
            Class callbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$IPayCallback");
            Class[] paramTypes = { Context.class, Boolean.TYPE, Integer.TYPE, String.class, String.class, callbackClass };
            Method method = gameInterfaceClass.getMethod("doBilling", paramTypes);
            // The proxy is made with the library's own class loader so its callback interface
            // resolves.
            Object callback = Proxy.newProxyInstance(gameInterfaceClass.getClassLoader(), new Class[] { callbackClass }, new MobileHEResultProxy(this));
            // The Class object is passed as receiver. Method.invoke ignores the receiver only when
            // doBilling is static.
            method.invoke(gameInterfaceClass, context, useSdkUI, type, billingIndex, cpParam, callback);
        }
        catch (Throwable thrown)
        {
            // rethrow never returns normally. The throw only gives the catch block an ending, and
            // InvocationTargetException is thrown as is, not unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Same as the overload above, except a boolean fills the third parameter and
     * MobileHEResultHandler handles the callback.
     */
    public void doBilling(Context context, boolean useSdkUI, boolean repeated, String billingIndex, String cpParam)
    {
        try
        {
            Class callbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$IPayCallback");
            Class[] paramTypes = { Context.class, Boolean.TYPE, Boolean.TYPE, String.class, String.class, callbackClass };
            Method method = gameInterfaceClass.getMethod("doBilling", paramTypes);
            Object callback = Proxy.newProxyInstance(gameInterfaceClass.getClassLoader(), new Class[] { callbackClass }, new MobileHEResultHandler(this));
            method.invoke(gameInterfaceClass, context, useSdkUI, repeated, billingIndex, cpParam, callback);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public void initializeApp(Activity activity)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        // Stores the class for later doBilling calls. ClassNotFoundException here means the
        // library is not on the classpath.
        gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
        Class[] paramTypes = { Activity.class };
        Method method = gameInterfaceClass.getDeclaredMethod("initializeApp", paramTypes);
        // A null receiver requires initializeApp to be static. getDeclaredMethod finds it only if
        // GameInterface itself declares it.
        method.invoke(null, activity);
    }

    public void initializeApp(Activity activity, String gameName, String company, String servicePhone)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
        Class[] paramTypes = { Activity.class, String.class, String.class, String.class };
        Method method = gameInterfaceClass.getDeclaredMethod("initializeApp", paramTypes);
        method.invoke(null, activity, gameName, company, servicePhone);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T does nothing at run time, so any Throwable, checked or not, is thrown
        // unchanged.
        throw (T) thrown;
    }
}
