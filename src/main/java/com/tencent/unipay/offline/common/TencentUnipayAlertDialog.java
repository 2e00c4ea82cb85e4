/*
 * Builds a dialog from a layout found by name through TencentUnipayCommMethod, so
 * TencentUnipayAPI.fromActivity must be set first. The Builder setters only store text and
 * listeners. create inflates the view, fills in title and message, and wires each button, hiding
 * any whose text was never set. Positive and negative clicks go through PositiveClickListener and
 * NegativeClickListener; the neutral click goes straight to its listener with BUTTON_NEUTRAL.
 */
package com.tencent.unipay.offline.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 支付对话框: a dialog on the layout unipay_layout_dialog. Its buttons do not close it; their
 * listeners do, when they mean to.
 */
public class TencentUnipayAlertDialog extends Dialog {
	/**
	 * Set by Builder.create to the inflated layout; null for a dialog made with the constructor
	 * alone.
	 */
	private View view = null;

	public TencentUnipayAlertDialog(Context context) {
		super(context);
	}

	public View getView() {
		return view;
	}

	public static class Builder {
		private Context context;
		private View view = null;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private CharSequence neutralButtonText;
		/**
		 * Package-private, unlike the other fields, so classes in this package can read them.
		 */
		DialogInterface.OnClickListener positiveButtonListener;
		DialogInterface.OnClickListener negativeButtonListener;
		private DialogInterface.OnClickListener neutralButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The resource text is resolved at this call, not at create.
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(text);
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(text);
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralButtonListener = listener;
			return this;
		}

		/**
		 * Buttons without text stay hidden.
		 */
		public TencentUnipayAlertDialog create() {
			final TencentUnipayAlertDialog dialog = new TencentUnipayAlertDialog(context);
			// Each create inflates a fresh view and replaces the builder's, so getView and the
			// button getters then refer to the newest dialog.
			view = LayoutInflater.from(context).inflate(TencentUnipayCommMethod.getLayoutId("unipay_layout_dialog"), null);
			dialog.view = view;
			dialog.setTitle(title);
			((TextView) view.findViewById(TencentUnipayCommMethod.getId("unipay_id_DialogMessage"))).setText(message);
			// The button getters read from view, so they only work after the inflate above.
			setButton(getPositiveBtn(), positiveButtonText, new PositiveClickListener(this, dialog));
			setButton(getNegativeBtn(), negativeButtonText, new NegativeClickListener(this, dialog));
			setButton((Button) view.findViewById(TencentUnipayCommMethod.getId("unipay_id_NeutralButton")), neutralButtonText,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							neutralButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
			dialog.setContentView(view);
			return dialog;
		}

		private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
			if (text == null) {
				// A hidden button gets no click listener.
				button.setVisibility(View.GONE);
			} else {
				button.setText(text);
				button.setOnClickListener(listener);
			}
		}

		/**
		 * The content view, once create has made it.
		 */
		public View getView() {
			return view;
		}

		public Button getPositiveBtn() {
			return (Button) view.findViewById(TencentUnipayCommMethod.getId("unipay_id_PositiveButton"));
		}

		public Button getNegativeBtn() {
			return (Button) view.findViewById(TencentUnipayCommMethod.getId("unipay_id_NegativeButton"));
		}
	}
}
