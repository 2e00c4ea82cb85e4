/*
 * Chooses a server address for requests and tracks how often each address has failed. init needs
 * the Context given to getInstance(Context); it loads the preset list for the current environment
 * into ipStates, taking fail counts from SharedPreferences. setIpState updates a count after each
 * request, and getCanUseIP picks at random among addresses with fewer than 3 failures, falling
 * back to a fixed host chosen by environment when none qualify.
 */
package com.tencent.unipay.offline.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TencentUnipayIPManager {
	
	private static TencentUnipayIPManager instance = null;
	
	private Context context;
	private int env;
	
	private String[] onlineIPs = {};
	private String[] sandboxIPs = {};
	private String[] presetIPs = {
		"203.0.113.10", "203.0.113.11", "203.0.113.12"
	};
	
	/**
	 * Maps each address string to its IPState; an entry leaves the map on its third consecutive
	 * failure, since a success resets the count.
	 */
	private HashMap ipStates = new HashMap();
	
	private TencentUnipayIPManager(Context context){
		this.context = context;
	}
	
	/**
	 * Returns null until getInstance(Context) has created the instance, because this overload
	 * never creates one.
	 */
	public static TencentUnipayIPManager getInstance(){
		if(instance != null){
			return instance;
		}
		return null;
	}
	
	public static TencentUnipayIPManager getInstance(Context context){
		if(instance == null){
			instance = new TencentUnipayIPManager(context);
		}
		return instance;
	}
	
	public String getCanUseIP(String exception)
	{
		ArrayList array = new ArrayList();
		Iterator iter = ipStates.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String ip = (String) entry.getKey();
			IPState state = (IPState) entry.getValue();
			if(!ip.equals(exception) && state.failCount < 3)
			{
				array.add(ip);
			}
		}
		
		int count = array.size();
		String ip = "";
		// Math.random() is below 1, so index stays in 0..count-1; with count 0 it is 0 and is not
		// used.
		int index = (int) (Math.random() * count);
		if(count > 0)
		{
			ip = (String)array.get(index);
		}
		
		if(ip == null || ip.equals(""))
        {
            if(env == 0)
            {
            	ip = "203.0.113.20";
            }
            else if(env == 1)
            {
            	ip = "sandbox.api.payservice.example";
            }
            else
            {
            	ip = "api.payservice.example";
            }
        }
		return ip;
	}
	
	public void init()
	{
		env = TencentUnipayDataInterface.singleton().getEnv();
		SharedPreferences preferences = context.getSharedPreferences("TencentUnipay", Context.MODE_PRIVATE);
		// With the sandbox and online lists empty as declared, only env 0 adds entries, and the
		// other environments get their address from the getCanUseIP fallback.
		if(env == 0)
		{
			for(int i = 0;i < presetIPs.length;i++)
			{
				IPState state = new IPState();
				state.ip = presetIPs[i];
				// A stored count of 3 or more still puts the entry in the map, but getCanUseIP
				// then skips it.
				state.failCount = preferences.getInt(state.ip, 0);
				ipStates.put(state.ip, state);
			}
		}
		else if(env == 1)
		{
			for(int i = 0;i < sandboxIPs.length;i++)
			{
				IPState state = new IPState();
				state.ip = sandboxIPs[i];
				state.failCount = preferences.getInt(state.ip, 0);
				ipStates.put(state.ip, state);
			}
		}
		else
		{
			for(int i = 0;i < onlineIPs.length;i++)
			{
				IPState state = new IPState();
				state.ip = onlineIPs[i];
				state.failCount = preferences.getInt(state.ip, 0);
				ipStates.put(state.ip, state);
			}
		}
	}
	
	public void setIpState(String ip, boolean success)
	{
		IPState state = (IPState) ipStates.get(ip);
		if(state != null)
		{
			if(success)
			{
				state.failCount = 0;
			}
			else
			{
				state.failCount++;
				
				// Example: a count of 2 plus one failure gives 3, so the address is dropped and
				// later calls find no state for it.
				if(state.failCount == 3)
				{
					ipStates.remove(ip);
				}
			}
		}
		
		SharedPreferences preferences = context.getSharedPreferences("TencentUnipay", Context.MODE_PRIVATE);
		// The stored count is kept apart from the in-memory one: it rises for any address, even
		// one not in ipStates, and only a success resets it to 0.
		int count = preferences.getInt(ip, 0);
		SharedPreferences.Editor addCount = context.getSharedPreferences("TencentUnipay", Context.MODE_PRIVATE).edit();
		addCount.putInt(ip, success ? 0 : count + 1);
		addCount.commit();
	}

	public class IPState {
		String ip;
		int failCount;//失败次数 
	}
}
