/*
 * Shows the splash layout, then after 3000 ms starts HomeScreen and finishes itself.
 */
package sa.pribelio.photovideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class SplashScreen extends AppCompatActivity {

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                startActivity(intent);
                finish();
            }
        }, 3000);   //3 seconds
    }
    @Override
    protected void onDestroy() {
        // Removes the pending runnable, so leaving the splash early does not start HomeScreen
        // later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
