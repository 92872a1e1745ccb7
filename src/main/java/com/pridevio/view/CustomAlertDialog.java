/*
 * Builds a centered alert dialog through a chained builder. The setters only record values: title,
 * message or custom view, button texts with their listeners, and a width ratio. create() inflates
 * the custom_dialog layout and fills or hides the title, each button and the content area,
 * depending on which values were set. It then sizes the window to a fraction of the display width.
 * Button clicks go only to the supplied listeners, which receive the dialog and the matching
 * DialogInterface button constant.
 */
package com.pridevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the builder for chaining. No view is touched until create() runs, so
	 * setter order does not matter and a later call overwrites an earlier one.
	 */
	public static class CustomAlertBuilder {
		private Context context;
		private View customView;
		private String message;
		private Boolean titleIconEnabled = false;
		private String title = "提示";
		private String positiveText, negativeText;
		private boolean canceledOnTouchOutside = false;
		private boolean titleVisible = true;
		/**
		 * Fraction of the display width that applyWidth uses; 0.9 means 90 percent.
		 */
		private float widthRatio = 0.9f;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public CustomAlertBuilder(Context context) {
			this.context = context;
		}

		public CustomAlertBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomAlertBuilder setMessage(int message) {
			// Resource ids are resolved right away through the builder's context, not at create
			// time.
			this.message = (String) context.getText(message);
			return this;
		}
		
		public CustomAlertBuilder enableTitleIcon() {
			this.titleIconEnabled = true;
			return this;
		}

		public CustomAlertBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomAlertBuilder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public CustomAlertBuilder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public CustomAlertBuilder setWidthRatio(float widthRatio) {
			this.widthRatio = widthRatio;
			return this;
		}

		public CustomAlertBuilder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public CustomAlertBuilder setCanceledOnTouchOutside() {
			this.canceledOnTouchOutside = true;
			return this;
		}

		public CustomAlertBuilder setTitleVisible(boolean visible) {
			this.titleVisible = visible;
			return this;
		}

		public CustomAlertBuilder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public CustomAlertBuilder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public CustomAlertBuilder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new CustomAlertDialog(context, R.style.dialog);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(layout, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			// set the title of the Dialog
			if (titleVisible)
				((TextView) layout.findViewById(R.id.title)).setText(title);
			else
				layout.findViewById(R.id.title_layout).setVisibility(View.GONE);

			// set the button text and its Listener
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positive_button))
						.setText(positiveText);
				// A button with text but no listener is shown, but no click handler is set on it
				// here.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positive_button))
							.setOnClickListener(new View.OnClickListener() {
								// The listener receives the final dialog captured from create()
								// and BUTTON_POSITIVE. Nothing here dismisses the dialog, so the
								// listener must call dismiss itself if the dialog should close.
								public void onClick(View v) {
									positiveListener.onClick(
											dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
					if (canceledOnTouchOutside)
						;
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positive_button).setVisibility(
						View.GONE);
			}
			// set the button text and its Listener
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negative_button))
						.setText(negativeText);
				// if negativeListener is not null
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negative_button))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negative_button).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				// 是否有必要用Html.fromHtml ？
				((TextView) layout.findViewById(R.id.message)).setText(Html.fromHtml(message));

			} else if (customView != null) {
				// This branch is reached only when no message was set, so a message takes
				// precedence and any custom view is then ignored. The custom view replaces all
				// children of the content container and is centered at its wrapped size.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						customView, params);
			}
			// Unless enableTitleIcon() was called, the title icon is hidden and the title text is
			// drawn in the gray color resource.
			if (!this.titleIconEnabled) {
				layout.findViewById(R.id.title_icon).setVisibility(View.GONE);
				((TextView)layout.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.gray));
			}
			dialog.setContentView(layout);
			applyWidth(context, dialog);
			return dialog;
		}

		private void applyWidth(Context ct, CustomAlertDialog dialog) {
			// The builder's context must be an Activity, because it is cast to reach its window
			// manager. Example: a display 1080 pixels wide with the default ratio 0.9 gives a
			// window width of (int) 972.0 = 972.
			Display d = ((Activity) ct).getWindowManager().getDefaultDisplay();
			android.view.WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.width = (int) (d.getWidth() * widthRatio);
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
		}

	}
}
