package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midalor.R;

/**
 * 有input框自定义dialog
 */
public class DialogEditCustom extends Dialog {

	/**
	 * Every constructor stores the context; Builder reads it from the enclosing instance.
	 */
	protected DialogEditCustom(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}

	public DialogEditCustom(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public DialogEditCustom(Context context) {
		super(context);
		this.mContext = context;
	}

	private Context mContext;

	/**
	 * This is an inner class, so it needs an enclosing DialogEditCustom. Strings and the new
	 * dialog use that instance's mContext.
	 */
	public class Builder {

		private String message;

		private String title;

		private String positiveButtonText;

		private String negativeButtonText;

		private View.OnClickListener positiveButtonClickListener;

		private View.OnClickListener negativeButtonClickListener;
		
		private boolean editShow;

		public Builder(Context context, boolean editShow) {
			this.editShow= editShow;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// The resource must be plain text. A styled string comes back as a CharSequence that
			// is not a String, and the cast throws.
			this.message = (String) mContext.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) mContext.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				View.OnClickListener listener) {
			this.positiveButtonText = mContext.getResources().getString(
					positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				View.OnClickListener listener) {
			this.negativeButtonText = mContext.getResources().getString(
					negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				View.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog and does not show it. The buttons do not dismiss it, so
		 * their listeners must.
		 */
		public DialogEditCustom create() {
			// instantiate the dialog with the custom Theme
			final DialogEditCustom dialog = new DialogEditCustom(mContext,
					R.style.custom_dialog);
			// Touching outside does not close it, so a button or the back key must.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_edit_custom_layout);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.getAttributes();

			// set the confirm button
			if (!TextUtils.isEmpty(positiveButtonText)) {
				((TextView) dialog.findViewById(R.id.tv_positive_button))
						.setText(positiveButtonText);
				// With text present, the positive listener is attached even if null. The negative
				// one is attached only when it is non-null.
				if (!TextUtils.isEmpty(positiveButtonText)) {
					((TextView) dialog.findViewById(R.id.tv_positive_button))
							.setOnClickListener(positiveButtonClickListener);
				}
			} else {
				// if no confirm button just set the visibility to GONE
				dialog.findViewById(R.id.tv_positive_button).setVisibility(
						View.GONE);
			}

			// set the cancel button
			if (!TextUtils.isEmpty(negativeButtonText)) {
				((TextView) dialog.findViewById(R.id.tv_negative_button))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) dialog.findViewById(R.id.tv_negative_button))
							.setOnClickListener(negativeButtonClickListener);
				}
			} else {
				// if no cancel button just set the visibility to GONE
				dialog.findViewById(R.id.tv_negative_button).setVisibility(
						View.GONE);
			}

			// set the content message
			if (!TextUtils.isEmpty(message)) {
				((TextView) dialog.findViewById(R.id.tv_dialog_edit_message))
						.setText(message);
			} else {
				// if no message just set the visibility to GONE
				dialog.findViewById(R.id.tv_dialog_edit_message).setVisibility(
						View.GONE);
			}

			// set the title
			if (!TextUtils.isEmpty(title)) {
				((TextView) dialog.findViewById(R.id.tv_dialog_edit_title))
						.setText(title);
			} else {
				// if no title just set the visibility to GONE
				dialog.findViewById(R.id.tv_dialog_edit_title).setVisibility(
						View.GONE);
			}
			
			// editShow decides whether the input field is shown.
			if(editShow){
				dialog.findViewById(R.id.editt_dialog_edit_edit).setVisibility(
						View.VISIBLE);
			}else{
				dialog.findViewById(R.id.editt_dialog_edit_edit).setVisibility(
						View.GONE);
			}
			
			return dialog;
		}
	}
}
