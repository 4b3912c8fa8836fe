/*
 * Shows the update-name layout in a dialog with the shared dialog theme. It wires no buttons or
 * input.
 */
package com.drarovik.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.drarovik.main.jsxt.R;

public class UpdateNameDialog extends Dialog{

	public UpdateNameDialog(Context context) {
		super(context, R.style.SelectPhotoDialogTheme);
	}
	
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_update_name_dialog);
	}

}
