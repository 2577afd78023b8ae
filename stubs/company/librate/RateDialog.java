/*
 * Stand-in for the rate dialog of company.librate, which no registry here serves. It asks the
 * person to rate the app: Rate remembers that it was done (isRate() stays true from then on) and
 * opens the app's store page, Later only closes it, and a dialog made with exit set also offers
 * Exit, which finishes the activity that shows it.
 */
package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog extends AlertDialog {
    private static final String KEY_RATED = "rated";
    private final SharedPreferences preferences;

    /**
     * link is the store page to open; an empty one means this package's page.
     */
    public RateDialog(final Context context, String link, boolean exit) {
        super(context);
        preferences = context.getSharedPreferences("librate", Context.MODE_PRIVATE);
        final String store = link.length() > 0 ? link
                : "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        setTitle("Rate this app");
        setMessage("Do you enjoy this app? Please take a moment to rate it.");
        setButton(BUTTON_POSITIVE, "Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putBoolean(KEY_RATED, true).apply();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store)));
            }
        });
        setButton(BUTTON_NEGATIVE, "Later", (DialogInterface.OnClickListener) null);
        if (exit && context instanceof Activity) {
            setButton(BUTTON_NEUTRAL, "Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
        }
    }

    public boolean isRate() {
        return preferences.getBoolean(KEY_RATED, false);
    }
}
