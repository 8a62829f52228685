package sa.pribelio.photovideomaker;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Initialises Fresco once for the whole process, before any SimpleDraweeView is inflated.
 */
public class PhotoVideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
