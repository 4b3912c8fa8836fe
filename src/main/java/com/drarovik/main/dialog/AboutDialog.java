/*
 * Shows the about screen as a dialog with the shared dialog theme. The layout is set when the
 * dialog is created, and nothing is wired to it.
 */
package com.drarovik.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drarovik.main.jsxt.R;

public class AboutDialog extends Dialog{

	public AboutDialog(Context context) {
		super(context, R.style.SelectPhotoDialogTheme);
	}
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_about_dialog);
        LinearLayout ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
	}

}
