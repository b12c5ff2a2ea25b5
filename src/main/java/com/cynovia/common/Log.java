/*
 * Wraps Android logging at debug, error and warning levels under a settable tag that defaults to
 * "Seed9"; the debug flag, fixed true here, gates all three.
 */
package com.cynovia.common;

public class Log 
{
	private static String tag = "Seed9";
	private static boolean debug = true;

	public static void SetTagString( String _tag ) 
	{
		tag = _tag;
	}

	public static void Print(String str) {
		if ( debug ) 
			android.util.Log.d(tag, str);
	}

	public static void PrintError(String str) {
		if ( debug )
			android.util.Log.e(tag, str);
	}

	public static void PrintWarning(String str) {
		if ( debug )
			android.util.Log.w(tag, str);
	}
}
