// Host part, not app code: Robolectric's ShadowActivity.removeDialog only forgets the managed
// dialog, while Android's Activity.removeDialog also dismisses it. This shadow (named in
// robolectric.properties) dismisses it first, as Android does.
package sa.pribelio.photovideomaker.host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
