/* Stand-in for AppCompat's AlertDialog: a platform android.app.AlertDialog built by a Builder
   that sets a message and a neutral button (stubs/, not the real library). */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence message;
        private int neutralTextId;
        private DialogInterface.OnClickListener neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            this.neutralTextId = textId;
            this.neutralListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setMessage(message);
            // In this stub a zero text id just leaves out the neutral button; real AppCompat reads
            // the text in setNeutralButton, where id 0 throws.
            if (neutralTextId != 0) {
                dialog.setButton(BUTTON_NEUTRAL, context.getText(neutralTextId), neutralListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
