/*
 * Shows the about-us share layout in a dialog with the shared dialog theme. It attaches no
 * handlers.
 */
package com.drarovik.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.drarovik.main.jsxt.R;

public class AboutUsShareDialog extends Dialog{

	public AboutUsShareDialog(Context context) {
		super(context, R.style.SelectPhotoDialogTheme);
	}
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_about_us_share_dialog);
	}

}
