/*
 * Shows a rating dialog with yes, later and no buttons and records the user's choice in the
 * private "RateThisApp" shared preferences. showRateDialog builds the dialog from the static
 * RateConfig and substitutes a default string resource for any resource id left at zero. A weak
 * reference to the shown dialog makes a second call do nothing while the first is still open. Yes
 * opens the store page and opts out, and no only opts out. Later, or cancelling, removes the
 * stored install date and launch count and saves the current time. The config and listener are
 * static and shared by every caller, so they should be set before showRateDialog.
 */
package sa.pribelio.photovideomaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RateThisApp {

    private static final String TAG = RateThisApp.class.getSimpleName();
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String KEY_ASK_LATER_DATE = "rta_ask_later_date";
    private static Date installDate = new Date();
    private static int launchCount = 0;
    private static boolean optedOut = false;
    private static Date lastPromptDate = new Date();
    private static RateConfig config = new RateConfig();
    private static RateListener listener = null;
    /**
     * Weak, so this static field does not keep a shown dialog, or the Activity context it holds,
     * from being garbage collected. It stays null until the first dialog is shown.
     */
    private static WeakReference<AlertDialog> dialogRef = null;

    public static void showRateDialog(final Context context) {
        buildDialog(context, new AlertDialog.Builder(context, R.style.MyAlertDialogStyle));
    }

    private static void buildDialog(final Context context, AlertDialog.Builder builder) {
        // A live referent means an earlier dialog has not been dismissed yet, because the dismiss
        // listener below is what clears the reference.
        if (dialogRef != null && dialogRef.get() != null) {
            // Dialog already being shown, do nothing
            return;
        }

        int titleId = config.titleRes;
        int messageId = config.messageRes;
        int cancelId = config.cancelRes;
        int noButtonId = config.noRes;
        int okButtonId = config.okRes;

        // A resource id of 0 means the caller never set that text in RateConfig. The default
        // RateConfig therefore falls back to all five built-in strings.
        if (titleId == 0) {
            titleId = R.string.rta_dialog_title;
        }
        if (messageId == 0) {
            messageId = R.string.rta_dialog_message;
        }
        if (cancelId == 0) {
            cancelId = R.string.rta_dialog_cancel;
        }
        if (noButtonId == 0) {
            noButtonId = R.string.rta_dialog_no;
        }
        if (okButtonId == 0) {
            okButtonId = R.string.rta_dialog_ok;
        }

        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // config.cancelable defaults to true. When it is false, back and outside touches cannot
        // close the dialog, so only the three buttons do.
        builder.setCancelable(config.cancelable);

        builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onYesClicked();

                // By default the market scheme is used to open the store app for this package. A
                // non-empty config.marketUrl replaces the whole URL.
                String appPackage = context.getPackageName();
                String url = "market://details?id=" + appPackage;
                if (!TextUtils.isEmpty(config.marketUrl))
                    url = config.marketUrl;

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }

                // Written after the store is opened, so a yes answer is recorded the same way as
                // no.
                saveOptOut(context, true);
            }
        });
        builder.setNeutralButton(cancelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onCancelClicked();

                // Later clears the stored install date and launch count, then stores the current
                // time in milliseconds under KEY_ASK_LATER_DATE.
                resetCounters(context);
                postponeRating(context);
            }
        });
        builder.setNegativeButton(noButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onNoClicked();

                saveOptOut(context, true);
            }
        });
        // Fires on back or an outside touch, which is possible only when cancelable is true. It is
        // handled exactly like the later button, including the listener's onCancelClicked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onCancelClicked();

                resetCounters(context);
                postponeRating(context);
            }
        });
        /**
         * Clears the dialog reference on dismiss.
         */
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference lets the guard at the top of buildDialog pass, so the
                // next showRateDialog builds a fresh dialog.
                dialogRef.clear();
            }
        });
        // show() creates and displays the dialog, and its result is kept for the guard above.
        dialogRef = new WeakReference<AlertDialog>(builder.show());
    }

    public static void setListener(RateListener listener) {
        RateThisApp.listener = listener;
    }

    /**
     * Replaces the shared config for every later dialog. It must be non-null, because buildDialog
     * reads its fields directly.
     */
    public static void setConfig(RateConfig config) {
        RateThisApp.config = config;
    }

    public static void optOut(final Context context) {
        saveOptOut(context, true);
    }

    /**
     * apply writes the preference asynchronously, while the static optedOut copy is updated
     * immediately.
     */
    private static void saveOptOut(final Context context, boolean optOut) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.apply();

        optedOut = optOut;
    }

    private static void resetCounters(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_INSTALL_DATE);
        editor.remove(KEY_LAUNCH_TIMES);
        editor.apply();
    }

    private static void postponeRating(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Holds the settings read by buildDialog, where resource ids of 0 and a null or empty
     * marketUrl select the defaults. The no-arg constructor sets installDays to 7 and launchTimes
     * to 10, and VideoPreviewActivity passes 3 and 5.
     */
    public static class RateConfig {
        private int installDays;
        private int launchTimes;
        private String marketUrl = null;
        private int titleRes = 0;
        private int messageRes = 0;
        private int okRes = 0;
        private int noRes = 0;
        private int cancelRes = 0;
        private boolean cancelable = true;

        public RateConfig() {
            this(7, 10);
        }

        public RateConfig(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    /**
     * Each callback runs before the preference writes for that choice.
     */
    public interface RateListener {
        /**
         * Called when the user clicks yes, ok or similar in the Dialog.
         * This is called before the user is taken to the marketplace.
         */
        void onYesClicked();

        /**
         * Called when the user clicks no in the Dialog.
         */
        void onNoClicked();

        /**
         * Called when the user clicks cancel or cancels the Dialog.
         */
        void onCancelClicked();
    }
}
