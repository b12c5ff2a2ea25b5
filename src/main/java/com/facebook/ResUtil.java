/*
 * Looks up resource ids by name in the current Unity activity's package. Typed lookups go through
 * getIdentifier, which yields 0 when nothing matches. Styleables are read from the app's generated
 * R$styleable class by reflection. Every call depends on UnityPlayer.currentActivity being set.
 */
package com.facebook;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class ResUtil {

	private static  int _get(String type,String name)
	{
		return UnityPlayer.currentActivity.getResources().getIdentifier(name, type, UnityPlayer.currentActivity.getPackageName());
	}

	public static  int getStringId(String name)
	{
		return _get("string", name);
	}

	public static  int getLayoutId(String name)
	{
		return _get("layout", name);
	}

	public static  int getDrawableId(String name)
	{
		return _get("drawable", name);
	}

	public static  int getColorId(String name)
	{
		return _get("color", name);
	}

	public static  int getDimenId(String name)
	{
		return _get("dimen", name);
	}

	public static  int getId(String name)
	{
		return _get("id", name);
	}

	/**
	 * Scans the public fields of <package>.R$styleable for an exact name match and returns that
	 * field's static value. A missing class, a missing field or an access error all give null, and
	 * any exception is printed.
	 */
	private static Object _getStyleable(String name)
	{
		Object result = null;

		Activity curActivity = UnityPlayer.currentActivity;

		try {
			String packageName = curActivity.getPackageName();
			String rIdName = packageName + ".R$styleable";

			Class<?> cur = Class.forName(rIdName);

			Field[] fields = cur.getFields();
			for ( Field f : fields ) {
				if ( f.getName().equals(name) ) {
					result = f.get(null);
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Meant for styleable entries that hold a single int index; a missing name is reported on
	 * stderr and yields 0.
	 */
	public static int getStyleableId(String name)
	{
		int ret = 0;
		Object styleable = _getStyleable(name);

		if ( styleable == null ) {
			System.err.print("Not found styleable resource : " + name + "\n");
		} else {
			ret = (Integer) styleable;
		}

		return ret;
	}

	/**
	 * Meant for styleable entries that hold an int array of attribute ids; a missing name yields
	 * null, so callers must check before use.
	 */
	public static int[] getStyleableIds(String name)
	{
		int[] ids = null;
		Object styleable = _getStyleable(name);

		if ( styleable == null ) {
			System.err.print("Not found styleable resource : " + name + "\n");
		} else {
			ids = (int[])styleable;
		}

		return ids;
	}
}
