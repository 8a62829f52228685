// Host part, not app code: sets up what Robolectric lacks for the app to run here, the media store
// (MediaStoreProvider) and the media info MediaPlayer needs, read from the file with ffprobe.
package sa.pribelio.photovideomaker.host;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public final class Host {

    private Host() {
    }

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(probeSeconds(path) * 1000), 0);
        });
    }

    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Duration in seconds of a media file, as ffprobe reads it. */
    public static double probeSeconds(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            if (p.waitFor() != 0 || line == null) {
                throw new IllegalArgumentException("not a media file: " + path);
            }
            return Double.parseDouble(line.trim());
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
