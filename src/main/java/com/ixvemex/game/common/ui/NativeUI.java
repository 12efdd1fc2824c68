/*
 * Shows a modal two-button Android dialog and reports the user's choice through an IResult
 * callback: 0 for the positive button, 1 for the negative one.
 */
package com.ixvemex.game.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenrovan.utils.IResult;

public class NativeUI {
	/**
	 * callback must be non-null; it runs only when a button is tapped.
	 */
	public static void  ShowNativeDialog(final Context context,final IResult callback  ,String title,final String msg
			,String sure,String cancle){
		 AlertDialog.Builder build = new AlertDialog.Builder(context);
	        build.setTitle(title);
	        // Back presses and outside taps don't dismiss the dialog, so the callback fires only
	        // from a button.
	        build.setCancelable(false);
	        build.setMessage(msg);
	        build.setNegativeButton(cancle,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	callback.onResult(1);
	                    }
	                });
	        build.setPositiveButton(sure, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	 callback.onResult(0);
	            }
	        });
	        AlertDialog alert = build.create();
	        alert.show();
	}

}
