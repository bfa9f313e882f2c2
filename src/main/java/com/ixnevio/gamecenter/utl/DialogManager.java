/*
 * Shows two kinds of app-wide modal dialogs, each held in a static field: one progress dialog, and
 * one reusable alert dialog filled from either a two-button or a one-button layout. Callers pair
 * showProgress with dismiss, and showDialog or showDialog_yesButton with dialogDismiss. Each
 * dismiss method clears its field, so the next show builds a new dialog. After each show, the
 * alert's views are kept in static fields so the color setters can restyle the content shown most
 * recently.
 */
package com.ixnevio.gamecenter.utl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialogManager {

	/**
	 * Non-null exactly while a progress dialog created by showProgress has not been dismissed
	 * through this class.
	 */
	private static IxnevioCommProgressDialog dialog;

	public static void showProgress(Context context , CharSequence message ,boolean indeterminate ,boolean cancable) {

		// A second call while the dialog exists does nothing, so its message and cancel flag are
		// ignored until dismiss runs.
		if (dialog == null) {
			dialog = IxnevioCommProgressDialog.createDialog(context, ResourceUtils.getAnimId(context, "ixnevio_progressdialog_anim"));
			dialog.setMessage(context,""+message);
			dialog.setCancelable(cancable);
			if (cancable) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Routing cancel through dismiss clears the static field; otherwise a
						// back-press would leave it set and block every later showProgress.
						dismiss();
					}
				});
			}
			dialog.show();
		}
	}
	
	public static void setProgressMessageColor(int color){
		dialog.setMessageColor(color);
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private static TextView title;
	private static TextView message;
	private static Button yesButtton;
	private static Button cancleButton;
	private static AlertDialog tDialog;


	/**
	 * Inflates a fresh layout on every call, but reuses tDialog if the previous one was not
	 * dismissed, replacing its content.
	 */
	public static void showDialog(final Context context,String titleStr,String messageStr,String yesBtnStr,final View.OnClickListener yesListener, String cancelBtnStr, final View.OnClickListener cancelListener) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mRvDialogView = inflater.inflate(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout"), null);

		title = mRvDialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
		message = mRvDialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
		yesButtton = mRvDialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
		cancleButton = mRvDialogView.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_cancel_button"));
		yesButtton.setOnClickListener(yesListener);
		yesButtton.setText(yesBtnStr);
		cancleButton.setOnClickListener(cancelListener);
		cancleButton.setText(cancelBtnStr);

		title.setText(titleStr);
		message.setMovementMethod(ScrollingMovementMethod.getInstance());
		message.setText(messageStr);
		if (tDialog == null) {
			tDialog = new AlertDialog.Builder(context, ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog")).create();
			tDialog.setCancelable(false);
			tDialog.setCanceledOnTouchOutside(false);
		}
		// The content view is set after show() because an AlertDialog installs its own layout when
		// first shown, which would replace anything set earlier.
		tDialog.show();
		tDialog.setContentView(mRvDialogView);
		Window window = tDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// Clearing the dim flag keeps the screen behind the dialog at full brightness.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		int[] sizi = ScreenUtil.getScreentSize(context);

		// Takes half the size in each direction, with a 250-pixel minimum width: a 400x800 size
		// gives 200 wide (raised to 250) and 400 high.
		p.width = (int) (sizi[0] * 0.5);
		p.height = (int) (sizi[1] * 0.5);
		System.out.println("p.width:" + p.width);
		if (p.width < 250) {

			p.width = 250;
		}
		View v = window.getCurrentFocus(); // 得到当前有焦点的View
		// The changed size takes effect only once the attributes are written back to the window.
		window.setAttributes(p);
	}


	public static void showDialog_yesButton(Context context,String title,String message,String yesBtn ,final View.OnClickListener yesListener ) {

			if (tDialog == null) {
				tDialog = new AlertDialog.Builder(context, ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog")).create();
				tDialog.setCancelable(false);
				tDialog.setCanceledOnTouchOutside(false);
			}
			tDialog.show();
			// This path sets the layout by resource id on the window and looks the views up there;
			// cancleButton keeps whatever showDialog last assigned.
			tDialog.getWindow().setContentView(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout_yesbutton"));

			DialogManager.title = tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
			DialogManager.title.setText(title);
			DialogManager.message = tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
			DialogManager.message.setMovementMethod(ScrollingMovementMethod.getInstance());
			DialogManager.message.setText(message);
			DialogManager.yesButtton = tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
			DialogManager.yesButtton.setOnClickListener(yesListener);
			DialogManager.yesButtton.setText(yesBtn);
	}
	
	public static void dialogDismiss() {
		if (tDialog != null) {
			tDialog.dismiss();
			tDialog = null;
		}
	}

	/**
	 * Each color setter changes only the views from the latest show and returns tDialog, which is
	 * null after dialogDismiss; before any show, the view fields are null and nothing changes.
	 */
	public static AlertDialog setDialogTitleTextColor(int color){
		if(title!=null){
			title.setTextColor(color);
		}
		return tDialog;
	}

	public static AlertDialog setDialogMessageTextColor(int color){
		if(message!=null){
			message.setTextColor(color);
		}
		return tDialog;
	}
	public static AlertDialog setDialogButtonTextColor(int color){
		if(yesButtton!=null){
			yesButtton.setTextColor(color);
		}
		if(cancleButton!=null){
			cancleButton.setTextColor(color);
		}
		return tDialog;
	}

}
