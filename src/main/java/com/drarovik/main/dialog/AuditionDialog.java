/*
 * Shows a dialog with select and cancel buttons and passes each click to an optional listener. The
 * listener can be set at any time before a click, and the callback runs only while one is set.
 */
package com.drarovik.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.view.ClickListener;

public class AuditionDialog extends Dialog {

	public AuditionDialog(Context context) {
		super(context, R.style.SelectPhotoDialogTheme);
	}

	/**
	 * While this is null, both buttons are still shown but clicking them does nothing.
	 */
	private AuditionListener listener;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_audition_dialog);
		findViewById(R.id.select).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if (listener != null)
					listener.onSelect();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if (listener != null)
					listener.onCancel();
			}
		});
	}

	public void setListener(AuditionListener listener) {
		this.listener = listener;
	}

	public interface AuditionListener {
		void onSelect();

		void onCancel();
	}
}
