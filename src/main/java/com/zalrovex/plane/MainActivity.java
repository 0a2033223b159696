/*
 * A Cocos2d-x activity that passes its lifecycle and activity results to Cocos and keeps the
 * screen on. Loading the class loads the "plane" native library. Static bridge methods hand work
 * to the UI thread or the GL thread through the static instance, which is set in onCreate. These
 * methods therefore fail if they are called before any activity has been created.
 */
package com.zalrovex.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.client.Cocos;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{

	/**
	 * Set in onCreate and never cleared. Every static bridge method dereferences it.
	 */
	public static MainActivity instance;
	/**
	 * The type given to showEditTextBox is held here until inputCallBack passes it on with the
	 * entered text.
	 */
	public static int inType = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		MainActivity.instance = this;
		Cocos.onCreate(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	protected void onResume() {
		super.onResume();
		Cocos.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Cocos.onPause();	
	}
	
	@Override
	protected void onDestroy() {
		// Cocos is notified before super here, but after super in onCreate, onResume and onPause.
		Cocos.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Cocos.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	static {
        // Runs when the class is initialised, so the native methods are linked before they are
        // used.
        System.loadLibrary("plane");  
    }

    public static void showEditTextBox (final String str,final int type) 
	{
    	MainActivity.instance.runOnUiThread(new Runnable(){
				@Override
				public void run() {
				    MainActivity.inType = type;
                    // The prompt text is passed as the second argument; the other arguments are
                    // fixed.
                    MainActivity.instance.showEditTextDialog("",str,0,3,0,100);
				}
			});
	} 
	
	public static void inputCallBack(final String str)
	{
	   MainActivity.instance.runOnGLThread(new Runnable(){
				@Override
				public void run() {
                    // The text is trimmed and paired with the most recently stored type, then
                    // handed to native code on the GL thread.
                    MainActivity.transInprtStr(str.trim(),MainActivity.inType);
				}
			});
	}

    static native void transInprtStr(String str,int type);

    /**
     * Forwards the reward flag and ID to the native vrr on the GL thread.
     */
    public static void rr(final boolean rewarded, final int rewardId) {
        MainActivity.instance.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                MainActivity.vrr(rewarded, rewardId);
            }
        });
    }

    public static native void vrr(boolean rewarded, int id);


    /**
     * Forwards the billing ID and status to the native vpr on the GL thread.
     */
    public static void pr(final int billing, final int status) {
        MainActivity.instance.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                MainActivity.vpr(billing, status);
            }
        });
    }

    public static native void vpr(int billing, int status);

}
