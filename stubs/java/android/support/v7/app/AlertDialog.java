package android.support.v7.app;

import android.content.Context;

/**
 * Stands in for the support-v7 AlertDialog (no registry serves appcompat-v7 here):
 * the framework's android.app.AlertDialog, built through a Builder that only creates it.
 * setMessage, setButton and show are the framework's own.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
