/*
 * Home menu that sends the user either to picking images or to the list of finished videos, and
 * also opens store, share and rating pages. All five buttons report to the one onClick. On API 23
 * and up, both navigation buttons first need storage read permission. A denial goes to
 * onRequestPermissionsResult, which either asks again through a confirm dialog or stores the
 * isPermissionCheck flag. Once that flag is stored, later taps show permissionDialog, which opens
 * this app's settings page with request code 168. onActivityResult then checks the permission
 * again. Before leaving, both navigation paths set MediaUtils.outputFolder and create the folders.
 */
package sa.pribelio.photovideomaker;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.widget.Button;

import java.io.File;

import sa.pribelio.photovideomaker.common.MediaUtils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class HomeScreen extends AppCompatActivity implements View.OnClickListener{
    Button newButton;
    Button myCreationButton;
    Button shareButton;
    Button moreButton;
    Button rateButton;
    /**
     * Default shared preferences; they hold the isPermissionCheck flag that decides between asking
     * the system and showing permissionDialog.
     */
    SharedPreferences prefs;
    /**
     * Editor used only to store isPermissionCheck after a denial for which the system no longer
     * shows a rationale.
     */
    SharedPreferences.Editor  prefsEditor;
    AdRequest adRequest;
    ImageView logoView;
    LinearLayout homeLayout;
    /**
     * Anchor view for the snackbars; onCreate points it at newButton.
     */
    private View rootView;
    /**
     * Built once in onCreate. It is shown from onClick or after a final denial, and dismissed in
     * onActivityResult once permission is held.
     */
    Dialog permissionDialog;

    /**
     * API level from which storage access is asked at runtime; below it, permissions are granted
     * at install time and the checks are skipped.
     */
    private int minPermissionSdk = 23;


    /**
     * OK runs the caller's listener, while Cancel has no listener and only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    private void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult matches on.
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    private boolean hasStoragePermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    }
    /**
     * Builds a title-less dialog with a transparent window background, so only the layout's own
     * shape shows. Its button does not dismiss it. It opens the app details settings page for
     * result code 168, and onActivityResult closes the dialog if the permission has been granted
     * by then.
     */
    void createPermissionDialog(){

        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        permissionDialog.setContentView(R.layout.permission_take_dialog);
        Button btnClose = (Button) permissionDialog.findViewById(R.id.btnOkClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI aims the settings screen at this app rather than the global app
                // list.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 168);
            }
        });

    }
    /**
     * Publishes the output folder path in MediaUtils.outputFolder, then creates the folder and its
     * tempM subfolder. mkdir makes only one level, so the parent has to come first.
     * MyVideoListActivity lists videos by this same folder name.
     */
    void createAppDirectories(){
        MediaUtils.outputFolder = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";
        File newDir = new File(MediaUtils.outputFolder);
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        File newTempDir = new File(MediaUtils.outputFolder + "/tempM");
        if (!newTempDir.exists()) {
            newTempDir.mkdir();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 168 marks a return from the settings page, which reports nothing about permissions, so
        // the permission state is read again here.
        switch (requestCode) {

            case 168:
                if(hasStoragePermission()) {
                    // Only closes the dialog and does not navigate; the user has to tap New or My
                    // Creation again to continue.
                    permissionDialog.dismiss();
                    return;
                }
                else {


                    Log.d("SecondDisplay", "Second show");
                    // The dialog stays open, so the user can go back to settings from it.
                    Toast.makeText(HomeScreen.this, "Permissions not granted.", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // finish plus System.exit ends the whole process, so static MediaUtils state such as
        // outputFolder and the pick lists is gone as well.
        finish();
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // New and My Creation go through the same permission gate and differ only in which
        // activity they start.
        if (v == newButton) {
            if (Build.VERSION.SDK_INT >= minPermissionSdk) {

                if(hasStoragePermission()) {
                    createAppDirectories();
                    startActivity(new Intent(getApplicationContext(), SelectImageScreen.class));
                    // HomeScreen finishes itself here. SelectImageScreen and MyVideoListActivity
                    // start a fresh HomeScreen when the user backs out.
                    finish();
                }else
                {
                    // While the flag is false, the system prompt can still appear, so it is
                    // requested. Once the flag is true, the system would not prompt, so the
                    // settings dialog is shown instead.
                    if(!prefs.getBoolean("isPermissionCheck",false))
                    {
                        // Nothing navigates after the result: a grant only creates the folders,
                        // and the user taps again.
                        requestStoragePermission();
                        Log.d("is permission check", "false");
                    }else {
                        Log.d("FirstDisplay", "first show");
                        permissionDialog.show();
                        return;
                    }
                }
            }else{
                createAppDirectories();
                startActivity(new Intent(getApplicationContext(), SelectImageScreen.class));
                finish();
            }

        } else if (v == myCreationButton) {
            if (Build.VERSION.SDK_INT >= minPermissionSdk) {
                if(hasStoragePermission()) {
                    createAppDirectories();
                    startActivity(new Intent(getApplicationContext(), MyVideoListActivity.class));
                    finish();
                }else
                {

                    if(!prefs.getBoolean("isPermissionCheck",false))
                    {
                        requestStoragePermission();
                        Log.d("is permission check", "false");
                    }else {
                        Log.d("FirstDisplay", "first show");

                        permissionDialog.show();
                        return;
                    }
                }
            }else{
                createAppDirectories();
                startActivity(new Intent(getApplicationContext(), MyVideoListActivity.class));
                finish();
            }
        }
        else if (v == moreButton) {
            // The market: scheme opens the store app. With no handler for it,
            // ActivityNotFoundException falls back to the same page over https in a browser.
            try {
                startActivity(new
                        Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://developer?id=example_publisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new
                        Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=example_publisher&hl=en")));
            }
        }
        else if (v == shareButton) {
            String appPackageName = getPackageName();
            // Plain-text ACTION_SEND through a chooser; the text carries the store link built from
            // this app's package name.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Image Slisdeshow Maker from https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en");
            startActivity(Intent.createChooser(sendIntent, "Share Application"));
        }
        else if (v == rateButton) {
            String appPackageName = getPackageName();
            // Same store-app-first, web-fallback order as the More button, pointed at this app's
            // own details page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName +"&hl=en")));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this screen is in front; the other screens set the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, getResources().getString(R.string.appid));

        setContentView(R.layout.activity_home_screen);
         // Built before the listeners are attached, so permissionDialog already exists when any
         // click can show it.
         createPermissionDialog();
        homeLayout = (LinearLayout) findViewById(R.id.activity_home_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor  = prefs.edit();
        // Set before any permission check, so MediaUtils.outputFolder already holds the path for code
        // that runs before createAppDirectories.
        MediaUtils.outputFolder = Environment.getExternalStorageDirectory() + "/Image Slideshow Maker";

        newButton = (Button) findViewById(R.id.btnNew);
        rootView = newButton;
        myCreationButton = (Button) findViewById(R.id.btnMycreation);
        moreButton = (Button) findViewById(R.id.btnMore);
        shareButton = (Button) findViewById(R.id.btnShare);
        rateButton = (Button) findViewById(R.id.btnRateus);
        myCreationButton.setOnClickListener(HomeScreen.this);
        newButton.setOnClickListener(HomeScreen.this);
        moreButton.setOnClickListener(HomeScreen.this);
        shareButton.setOnClickListener(HomeScreen.this);
        rateButton.setOnClickListener(HomeScreen.this);
        logoView = (ImageView)findViewById(R.id.logo);
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        NativeExpressAdView mAdView    = (NativeExpressAdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // Online, the native ad takes the slot; offline, the logo is shown in its place.
        if(MediaUtils.isNetworkAvailable(HomeScreen.this))
        {
            mAdView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        }
        else{
            mAdView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }
        // initAds comes before showAd, in the same order MyVideoListActivity.initViews uses.
        MediaUtils.initAds(getApplicationContext(),getResources());

        MediaUtils.showAd();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 comes from requestStoragePermission and from the re-request in the rationale
        // dialog.
        switch (requestCode) {
            case 1:
                // An interrupted request delivers an empty array; it falls through with nothing
                // changed.
                if(grantResults.length > 0) {

                    boolean storagePermission = grantResults[0] == PERMISSION_GRANTED;
                    if (storagePermission) {

                        Snackbar.make(rootView, "Permission Granted, Now you can Read External Storage.", Snackbar.LENGTH_LONG).show();
                        // Creates the output folders right away but stays on this screen.
                        createAppDirectories();

                    } else {
                        Snackbar.make(rootView, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= minPermissionSdk) {

                            // The rationale is true after a plain denial. The dialog's OK asks
                            // again with code 1, so this method runs once more with the new
                            // answer.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showConfirmDialog("You need to allow Read External Storage the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= minPermissionSdk) {
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                        }
                                    }
                                });
                                return;

                            } else {
                                Log.d("Third Display", "Third show");
                                // No rationale after a denial means the system will not prompt
                                // again. Saving the flag makes onClick show the settings dialog
                                // from now on.
                                prefsEditor.putBoolean("isPermissionCheck", true).apply();
                                Snackbar.make(rootView, "Permission Denied, You cannot Read External Storage", Snackbar.LENGTH_LONG).show();
                                permissionDialog.show();
                            }

                        }


                    }
                }
                break;

            default:
                break;
        }
    }
}
