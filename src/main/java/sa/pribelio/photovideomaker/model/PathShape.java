package sa.pribelio.photovideomaker.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished stroke of the draw view together with the paint it was drawn with.
 */
public class PathShape {
    public final Path path;
    public final Paint paint;

    public PathShape(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
