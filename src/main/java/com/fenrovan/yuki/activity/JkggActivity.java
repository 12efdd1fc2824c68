/*
 * Shows the jkgg_merge layout for getTimeJKGG() seconds, then asks QuaneFenManager to run the next
 * screen and finishes. The countdown runs on a ResumeabelThread that is paused in onPause, resumed
 * in onResume and interrupted in onDestroy. Its callback switches to the UI thread before starting
 * the next screen.
 */
package com.fenrovan.yuki.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenrovan.utils.ICallBack;
import com.fenrovan.utils.ResumeabelThread;
import com.fenrovan.yuki.quanefen.R;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

public class JkggActivity extends Activity
{

	int index=0;
	ResumeabelThread _thread;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkgg_merge);
		
		int timeJKGG=QuaneFenManager.ins().getTimeJKGG();
		// Setting is in seconds; for example 3 gives a 3000 ms wait.
		_thread = new ResumeabelThread(timeJKGG * 1000, new ICallBack()
		{
			@Override
			public void Run()
			{
				JkggActivity.this.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						 QuaneFenManager.ins().RunNextActvity(JkggActivity.this);
				        JkggActivity.this.finish();
						
					}
				});
			}
		});
		_thread.start();
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        _thread.pauseThread();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _thread.resumeThread();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_thread.interrupt();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key-down is consumed, back included, so the screen cannot be left before the
		// countdown ends.
		return true;
	}
}
