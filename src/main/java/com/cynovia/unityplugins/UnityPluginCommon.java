/*
 * Static helpers that Unity game scripts call to act on UnityPlayer.currentActivity: opening a
 * URL, the clipboard, the keep-screen-on flag, a loading spinner, an exit dialog, device and
 * locale details and the GL maximum texture size. Methods that touch the window or views wrap
 * their work in a Runnable posted to Common.getHandler(), so they return before that work runs,
 * while the getters run and return on the caller's thread. The only shared state is
 * loadingLayout_, which links show and hide calls of showActivityIndicator. getUUID builds its
 * value from getMacAddress and getDeviceID.
 */
package com.cynovia.unityplugins;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class UnityPluginCommon {

    // 대기 중 표시 레이아웃
    private static RelativeLayout loadingLayout_ = null;

	static{
        Log.Print("Created common plugin.");
    }
	/**
	 * The same literal is hard-coded as the UnitySendMessage target in UnityPluginGooglePlus, so
	 * renaming the Unity object means changing both places.
	 */
	public static String getCallbackName(){
        return "Plugin Callback Object";
    }

	static public void create()
	{
	}

    static public void openWeb(final String url){
        Common.getHandler().post(new Runnable(){
            @Override
            public void run(){
        		// The system chooses which installed app handles the VIEW intent for the parsed
        		// URI.
        		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });
    }

	static public void copyToClipboard(final String str){
        Common.getHandler().post(new Runnable(){
    		@SuppressLint("NewApi") @SuppressWarnings("deprecation")
			@Override
    		public void run(){
            	// Below Honeycomb only the older android.text.ClipboardManager exists, which takes
            	// plain text through setText; newer systems receive a ClipData entry labelled
            	// "label".
            	if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
            		ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                	clipboard.setText(str);
    			}else{
    				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    		        ClipData clip = ClipData.newPlainText("label", str);
    		        clipboard.setPrimaryClip(clip);
    			}
    		}	
    	});
	}
	
	static public void keepScreenOn(final boolean enable){
        // Posted calls run in the order they were posted, so an enable followed by a disable
        // leaves the flag cleared.
        Common.getHandler().post(new Runnable(){
    		public void run(){
            if(enable)
            {
            	UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
            	UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }    			
    		}	
    	});

	}
	
	static public String getProductName(){
        // labelRes is the resource id of the application label, and getString resolves it for the
        // current locale.
        int stringId = UnityPlayer.currentActivity.getApplicationInfo().labelRes;
        return UnityPlayer.currentActivity.getString(stringId);
	}
    static public String getBundleVersion(){
        return Common.getBundleVersion(UnityPlayer.currentActivity);
    }
	
	/**
	 * If WiFi is off, it is switched on just long enough to read the connection info and then
	 * switched off again, so the radio state the caller saw is restored.
	 */
	static public String getMacAddress(){
        WifiManager wm = (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
        boolean isWifi = wm.isWifiEnabled();
        if(!isWifi)wm.setWifiEnabled(true);
        WifiInfo wi = wm.getConnectionInfo();
        String macAddress = wi.getMacAddress();
        if(!isWifi)wm.setWifiEnabled(false);
        return macAddress;
    } 	
	
	/**
	 * Show builds a full-screen RelativeLayout on top of the activity content with a large
	 * ProgressBar centred in it. Hide detaches that layout and clears the field. Example: show,
	 * show, hide creates a single overlay and then removes it, and the next show builds a fresh
	 * one.
	 */
	static public void showActivityIndicator(final boolean bShow){
        Common.getHandler().post(new Runnable(){
    		public void run(){
                if( bShow )
                {
                    // A show while the overlay is up keeps that one, so one hide removes it.
                    if( loadingLayout_ != null ) return;
                    loadingLayout_ = new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());    		
                    
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    		(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // MATCH_PARENT in both directions makes the overlay cover the whole content
                    // area, Unity view included, while the spinner stays wrap-sized through
                    // params.
                    UnityPlayer.currentActivity.addContentView(loadingLayout_, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    
                    ProgressBar spinner = new ProgressBar(UnityPlayer.currentActivity.getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
                    loadingLayout_.addView(spinner, params);
                }
                else
                {
    	            if( loadingLayout_ != null )
    	            {
    	            	ViewManager parent = (ViewManager) loadingLayout_.getParent();
    	                parent.removeView(loadingLayout_);
    	                // Clearing the field lets the next show create a new overlay instead of
    	                // returning early.
    	                loadingLayout_ = null;
    	            }
                }
    		}	
    	});
	}

    /**
     * The text is split on "&" into message, positive label and negative label. Example:
     * "Quit?&Yes&No" shows "Quit?" with buttons "Yes", which finishes the activity, and "No",
     * which only closes the dialog. setCancelable(true) also lets Back dismiss it.
     */
    static public void showExit(final String text){
        Common.getHandler().post(new Runnable(){
    		public void run(){
    	        String texts[] = text.split("&");
    	        String msg = texts[0];
    	        
    	        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

    	        builder.setMessage(msg).setCancelable(true).setPositiveButton(texts[1], new DialogInterface.OnClickListener() 
    	        	{
   				   	public void onClick(DialogInterface dialog, int id) 
   				   	{
   				   		UnityPlayer.currentActivity.finish();
   				   		dialog.cancel();
   				   	}
   				});
   		
    	        builder.setNegativeButton(texts[2], new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int id) 
    				{
    					dialog.cancel();
    				}
    			});

    	        AlertDialog alert = builder.create();			
    	        alert.show();

    		}	
    	});
	}
    static public String getUUID(){			
    	String macAddress = UnityPluginCommon.getMacAddress(); //"[MacAddress]"
    	String androidId = UnityPluginCommon.getDeviceID();  //"[androidid]"
		// A null MAC address from getMacAddress, read before WiFi is up, hashes as 0.
		UUID deviceUuid = new UUID(androidId.hashCode(), Objects.hashCode(macAddress));
		return deviceUuid.toString();
	}

    static public String getCountry(){
        // Java returns an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    static public String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    // 디바이스나 사용자 설정에 따라 null이 반환되는 경우가 있으므로 되도록 리턴값을 확인해야 한다.
    @SuppressLint("NewApi")
    static public String getExternalFilesDir(){
        // This is the app-specific external directory root. Callers must check for both "" (no
        // storage) and null (the directory could not be created).
        File file = UnityPlayer.currentActivity.getExternalFilesDir(null);
        if( file == null )
            return "";

        // 경로가 없으면 생성을 시도하고, 생성에 실패하면 null을 반환한다.
        if( false == file.exists() && false == file.mkdir() )
            return null;

        return file.getAbsolutePath();
    }
    static public String getDeviceID(){
        // Concatenating with "" means a null setting comes back as the text "null", so this method
        // never returns null.
        return  "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Reads GL_MAX_TEXTURE_SIZE from the EGL context current on the calling thread, so it must be
     * called on a thread that has a current GL context, such as the render thread. The freshly
     * allocated buffer has position 0, so get() returns the single value written.
     */
    public static int getMaxTextureSize(){
        // Get EGL Context
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext ctx = egl.eglGetCurrentContext();
        // Get GL Interface
        GL10 gl = (GL10) ctx.getGL();
        // Create an integer buffer to hold the result
        IntBuffer intBuffer = IntBuffer.allocate(1);
        // Get the texture size
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, intBuffer);
        // Extract texture size from integer buffer
        return intBuffer.get();

    }
}
