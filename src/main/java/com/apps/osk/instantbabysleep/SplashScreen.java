/*
 * Shows the splash layout with a fade animation, then after SPLASH_DURATION_MS starts MainActivity
 * without a transition animation and closes itself. The wait runs on a background thread, which
 * onDestroy interrupts.
 */
package com.apps.osk.instantbabysleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SplashScreen extends Activity 
{
	Thread splashTread;
	private Intent startNextAct;

	/**
	 * Requests a 32-bit RGBA format for this window once it is attached.
	 */
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
    public void onCreate(Bundle bundle) 
	{
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        startNextAct = new Intent(this, MainActivity.class);
        startNextAct.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        StartAnimations();
    }
	
	private void StartAnimations(){
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = findViewById(R.id.lin_lay);
		Misc.overrideFonts(getApplicationContext(), l);
		l.clearAnimation();
		l.startAnimation(anim);
		
	    // The sleep runs off the UI thread so the animation keeps drawing during the delay.
	    splashTread = new Thread() 
		    {
	        @Override
	        public void run() 
	        {
	            try 
	            {
	            	sleep(
	            			getResources().getInteger(
	            					R.integer.SPLASH_DURATION_MS));
	                startActivity(startNextAct);
	                System.gc();
	                finish();
	            } 
	            catch (InterruptedException e)
	            {} 
	            finally 
	            {finish();}
	        }
	    };
	    splashTread.start();
	}

	@Override
	protected void onDestroy()
	{
		// Leaving before the delay ends opens no main screen.
		splashTread.interrupt();
		super.onDestroy();
	}
}
