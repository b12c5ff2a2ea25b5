/*
 * Keeps a list of handler classes and passes each Activity lifecycle callback to them by
 * reflection. For each class, in insertion order, it calls a public static method with the
 * callback's name and signature, and skips classes that lack that method. After the handlers run,
 * the stop, destroy, pause, resume and activity-result callbacks also go to UnityPluginZalvovanS.
 * onCreate creates the six Unity plugin components in a fixed order. The class also lazily builds
 * a shared main-thread Handler and offers helpers for permission checks, drawable lookup, the app
 * version and byte-to-URL encoding.
 */
package com.cynovia.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cynovia.unityplugins.UnityPluginCommon;
import com.cynovia.unityplugins.UnityPluginGooglePlus;
import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.cynovia.unityplugins.UnityPluginZalvovanSIAP;
import com.cynovia.unityplugins.UnityPluginZalvovanSecurity;
import com.cynovia.unityplugins.UnityPluginThirdParty;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class Common 
{
	public static final String unity_ = "Plugin Callback Object";

	/**
	 * Stays null until the first getHandler call, which builds it; later calls reuse it.
	 */
	private static Handler handler_ = null;
	/**
	 * Holds the registered handler classes in insertion order; duplicates are allowed, so a class
	 * added twice gets every callback twice.
	 */
	private static Vector<Class<?>> activityHandlerList = new Vector<Class<?>>();

	public static Handler getHandler()
	{
		// Binds to the main looper of UnityPlayer.currentActivity, so that activity must be set on
		// the first call; runnables posted to the result run on the main thread.
		if ( handler_ == null ) {
			handler_ = new Handler(UnityPlayer.currentActivity.getMainLooper());
		}

		return handler_;
	}

	public static void addActivityHandler(Class<?> _handler)
	{
		if ( _handler != null ) 
			activityHandlerList.add( _handler );
	}

	public static void removeActivityHandler(Class<?> _handler)
	{
		// Vector.remove drops only the first matching entry, so a class added twice needs two
		// removes.
		if ( _handler != null )
			activityHandlerList.remove( _handler );
	}

	public static void onCreate()
	{
		UnityPluginCommon.create();
		UnityPluginZalvovanS.create();
		UnityPluginZalvovanSecurity.create();
		UnityPluginGooglePlus.create();
		UnityPluginThirdParty.create();
		UnityPluginZalvovanSIAP.create();
	}

	public static void onStart()
	{
		// getMethod finds only public methods and invoke passes a null receiver, so a handler's
		// onStart must be public, static and take no parameters. A class without the method is
		// skipped, and other reflection errors are printed while the loop goes on to the next
		// class.
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onStart" );
				if ( runMethod != null )
					runMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public static void onStop()
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onStop" );
				if ( runMethod != null )
					runMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		// The ZalvovanS plugin is called after all registered handlers.
		UnityPluginZalvovanS.onStop();
	}

	public static void onDestroy()
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onDestroy" );
				if ( runMethod != null )
					runMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		UnityPluginZalvovanS.onDestroy();
	}

	public static boolean onBackPressed()
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onBackPressed" );
				if ( runMethod != null ) {
					// The first handler that returns true ends the loop, so later handlers never
					// see the event and the caller gets true; false means no handler took it.
					boolean ret = (Boolean)runMethod.invoke(null);
					if ( ret == true )
						return true;
				}
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public static void onPause()
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onPause" );
				if ( runMethod != null )
					runMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		UnityPluginZalvovanS.onPause();
	}

	public static void onResume()
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onResume" );
				if ( runMethod != null )
					runMethod.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		UnityPluginZalvovanS.onResume();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				// The lookup matches exact parameter types, so the handler must declare (int, int,
				// Intent) with primitive ints, not Integer.
				Method runMethod = handler.getMethod( "onActivityResult", int.class, int.class, Intent.class );
				if ( runMethod != null )
					runMethod.invoke(null, requestCode, resultCode, data );
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		UnityPluginZalvovanS.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unlike onStop or onResume, this method and onSaveInstanceState reach only the registered
	 * handlers, with no call to UnityPluginZalvovanS.
	 */
	public static void onNewIntent( Intent intent )
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onNewIntent", Intent.class );
				if ( runMethod != null )
					runMethod.invoke(null, intent);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public static void onSaveInstanceState(Bundle outState)
	{
		for ( Class<?> handler : activityHandlerList ) {
			try {
				Method runMethod = handler.getMethod( "onSaveInstanceState", Bundle.class );
				if ( runMethod != null )
					runMethod.invoke(null, outState);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for a non-null activity, a non-empty permission and a granted result. A
	 * null activity or an empty name returns false without logging, while a denied permission also
	 * logs a warning under the tag Seed9.
	 */
	public static boolean checkPermission( Activity currentActivity, String permission)
	{
		if ( currentActivity != null ) {
			if ( !TextUtils.isEmpty(permission) ) {
				if ( currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					return true;
				} else {
					android.util.Log.w("Seed9", permission + " \u96c5\ufffd\ufffd\uad5d\ufffd\ub4ad\ufffd\ub1e1\ufffd\ub0f2\ufffd\uc095\ufffd\ub71d\ufffd\ub8de\ufffd\uc095\u71ac\uace3\ubad7\ufffd\ubb75\ufffd\ub71d\ufffd\ub726\u7dad\ubf73\uc619\ufffd\uba2f\uc095\ufffd\ub71d\u5360\ufffd\"AndroidManifest.xml\"\ufffd\ub71d\ufffd\ub8de\ufffd\uc095\ufffd\ub71d\ufffd\ub7e1\ufffd\ubad2\u5360\uc384\ub7ac\ufffd\uc095\ufffd\ub71d\ufffd\ub73d\u82e1\ufffd\u5360\uc384\ud021\u7531\uc372\ub71d\ufffd\ub8de\ufffd\uc095\ufffd\ub71d\ufffd\ub72b\ufffd\uac60\u5360\uc38c\ub2c2\ufffd\uc095\u5360\uc384\ub0b4\ufffd\ub8d6\ufffd\ub71d\ufffd\ub7e5\uf9e2\ub904\uc619\u5360\ufffd");
				}
			}
		}

		return false;
	}

	public static int getResId(Activity currentActivity, String name)
	{
		// getIdentifier returns 0 when no drawable of that name exists in the app's package.
		return currentActivity.getResources().getIdentifier(name, "drawable", currentActivity.getPackageName());
	}

	public static String getBundleVersion( Activity currentActivity ) 
	{
		// Stays empty if the package lookup throws NameNotFoundException, so callers get ""
		// instead of an exception.
		String version = "";
		try 
		{
			PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return version;
	}

	static final String HEX_DIGITS = "0123456789ABCDEF";
	/**
	 * Encodes each byte separately: ASCII letters, digits and . - * _ / pass through, a space
	 * becomes +, and every other byte becomes % plus two uppercase hex digits. A negative byte is
	 * sign-extended when cast to char, so 0xC3 becomes 0xFFC3, but the masks keep only the low
	 * eight bits: (0xFFC3 & 0xF0) >> 4 = 12 gives C and 0xFFC3 & 0x0F = 3 gives 3, producing %C3.
	 * Likewise '=' (0x3D) becomes %3D.
	 */
	public static String urlEncode(byte[] bytes)
	{
		// The capacity is only a starting size; escaped bytes take three chars each, and the
		// buffer grows as needed.
		StringBuffer result = new StringBuffer(bytes.length * 2);
                
		for (int i = 0; i < bytes.length; i++)
		{
			char c = (char) bytes[i];
                        
			switch (c)
			{
			case ' ':
				result.append('+');
				break;
            	
			case '.':
			case '-':
			case '*':
			case '_':
			case '/':
				result.append(c);
				break;
            	
			default:
				if (((c >= 'a') && (c <= 'z')) ||
						((c >= 'A') && (c <= 'Z')) ||
						((c >= '0') && (c <= '9'))
						)
				{
					result.append(c);
				}
				else
				{
					result.append('%');
					result.append(HEX_DIGITS.charAt((c & 0x0F0) >> 4));
					result.append(HEX_DIGITS.charAt((c & 0x0F)));
				}
				break;
			}
		}
                
		return result.toString();
	}
	
	public static void getRemainTransactions(){
		UnityPluginZalvovanSIAP.GetRemainTransactions();
	}
}
