/*
 * Builds title-less dialogs sized to the given width and height, showing a message with either a
 * close button or animated dots. The static dialog field holds whichever dialog was shown most
 * recently, and dismissDialog closes that one if it is still showing.
 */
package com.selrivio.threemenmorrisnew.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;

public class DialogHelper
{
	/**
	 * Replaced by each show call; a dialog shown earlier is no longer reachable through it.
	 */
	private static Dialog dialog;
	private static int dialogFlags;
	
	public static void dismissDialog()
	{
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	public static void showMessageDialog(Context context, String message, int width, int height)
	{
		dialog = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_without_redirect_layout,null);

		TextView messageTextView = (TextView) layout.findViewById(R.id.message);
		AppUtils.applyTextViewFont(messageTextView, context);

		ImageView btnCancel = (ImageView) layout.findViewById(R.id.button_close);

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		messageTextView.setText(message);
		// The title feature must be requested before setContentView, or the window throws. The
		// layout params fix the content to width × height.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(layout,new ViewGroup.LayoutParams(width, height));
		dialog.show();
	}

    public static void showProgressDialog(Context context, String message, int width, int height) {
        dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_dialog_with_progress_layout, null);

        TextView messageTextView = (TextView) layout.findViewById(R.id.message);

        DotsProgressBar progressBar = (DotsProgressBar) layout.findViewById(R.id.dot_progress);
        // Five dots replace the view's default of three, and startAnimation restarts the cycle at
        // the first dot.
        progressBar.setDotsCount(5);
        progressBar.startAnimation();

        messageTextView.setText(message);
        AppUtils.applyTextViewFont(messageTextView, context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout,new ViewGroup.LayoutParams(width, height));
        dialog.show();
    }


}
