package si.branevia.infohub.Helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's progress dialog. It is not shown here: callers show, hide or cancel it.
 */
public class MyProgress {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(si.branevia.infohub.R.string.core_prosimPocakajte));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
