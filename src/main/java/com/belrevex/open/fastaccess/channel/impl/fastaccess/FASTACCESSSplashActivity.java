/*
 * Shows a full-screen, untitled white screen with centered black text, fades it in and out once,
 * then returns RESULT_OK and closes. onCreate builds the view tree and leaves the root invisible.
 * onResume starts the combined fade on that root and makes it visible. The animation's end
 * callback hides the root again before finishing.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FASTACCESSSplashActivity extends Activity {

	
	/**
	 * Root view built in onCreate, then animated and shown in onResume and hidden by the animation
	 * listener.
	 */
	private RelativeLayout layout;
	
	/**
	 * Total run is 2000 ms: fade-in over 0–500 ms, full opacity from 500 to 1500 ms, then fade-out
	 * over 1500–2000 ms (start offset 1500 plus duration 500).
	 */
	private Animation getAnimation(){
		final float start = 0, end = 1;
		final long fadeDuration = 500;
		final long stayDuration = 1500;
		Animation fadeIn = new AlphaAnimation(start, end);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeDuration);
		
		Animation fadeOut = new AlphaAnimation(end, start);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(stayDuration);
		fadeOut.setDuration(fadeDuration);
		// Passing false lets each child keep its own interpolator (decelerate in, accelerate out)
		// instead of sharing one set-wide interpolator.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeIn);
		animationSet.addAnimation(fadeOut);
		return animationSet;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, which happens at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		
		// The root stays invisible until onResume starts the animation, so the text never shows at
		// full opacity before the fade-in.
		layout.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setText("测试闪屏");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(tv,lp);
		
		setContentView(layout,layoutLp);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, so the fade sequence starts again each
		// time the activity resumes.
		Animation anim = getAnimation();
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("fastaccess", "animation end");
				// Without fill-after, alpha returns to full once the animation ends, so the root
				// is hidden to avoid a flash before the activity closes.
				layout.setVisibility(View.INVISIBLE);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		layout.startAnimation(anim);
		// Visibility is set after startAnimation, so the first frame drawn already has the
		// fade-in's starting alpha of 0.
		layout.setVisibility(View.VISIBLE);
	}
}
