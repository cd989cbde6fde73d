/*
 * Keeps a static stack of live activities: screens register through pushActivity and leave through
 * removeActivity, and pushBaseActivity finishes every tracked activity before registering a new
 * root.
 */
package com.rennobex.swisscities;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityMemoryManager {

	private static final String TAG = "ActivityManager";
	
	private static Stack<Activity> stack = new Stack<Activity>();

	
	public static void pushActivity (Activity activity){
		stack.push(activity);
		Log.d(TAG, "push activity "+activity);	
		Log.d(TAG, "stack size:"+stack.size());
	}
	
	public static void removeActivity (Activity activity){		
		boolean result = stack.remove(activity);
		Log.d(TAG, "removeActivity "+result);
		Log.d(TAG, "stack size:"+stack.size());
		
	}
	
	public static void pushBaseActivity (Activity activity){
		while (!stack.isEmpty()) {
			Log.i(TAG, ""+stack.size());
			// Each pass pops only while i is below the shrinking size: 4 entries pop 2, then 1,
			// then 1, and the outer loop repeats until the stack is empty.
			for (int i = 0; i < stack.size(); i++) {
				Activity popActivity = stack.pop();
				popActivity.finish();
			}
		}
		Log.d(TAG, "push new base activity "+activity);	
		pushActivity (activity);
	}
	
	
}
