// Shared by the full-screen ad stand-ins (Adstir, Nend, i-mobile, Adfurikun): no ad network is
// reached here, so an "ad" is a plain dialog naming the network and spot. onShown runs when it
// shows and onClosed when it is dismissed.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdDialog {
    private AdDialog() {
    }

    public static Dialog show(Activity activity, String label, final Runnable onShown, final Runnable onClosed) {
        TextView text = new TextView(activity);
        text.setText("Ad\n" + label);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        text.setPadding(48, 48, 48, 48);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onShown.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
