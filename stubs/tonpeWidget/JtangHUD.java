// Replacement for the maker's widget library class tonpeWidget.JtangHUD: a progress dialog with a message.
package tonpeWidget;

import android.app.ProgressDialog;
import android.content.Context;

public class JtangHUD extends ProgressDialog {

    public JtangHUD(Context context) {
        super(context);
    }

    public static JtangHUD show(Context context, String message, boolean cancelable) {
        JtangHUD hud = new JtangHUD(context);
        hud.setMessage(message);
        hud.setIndeterminate(true);
        hud.setCancelable(cancelable);
        hud.setCanceledOnTouchOutside(false);
        hud.show();
        return hud;
    }
}
