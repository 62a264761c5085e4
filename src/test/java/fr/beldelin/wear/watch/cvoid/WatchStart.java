package fr.beldelin.wear.watch.cvoid;

import android.graphics.Bitmap;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity;

/**
 * Starts the watch program as the host does (bind the service, create the engine, give it a
 * 400x400 round surface, then a square one) and writes an interactive and an ambient frame at
 * 10:09:30 under target/, then opens the settings menu and prints its entries. Run: mvn -B test -Dtest=WatchStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    @Test
    public void start() throws IOException {
        // A battery level is sent first so the frames show a value for it.
        final FaceHost host = new FaceHost(400, true);
        host.sendBattery(85);
        final long time = WatchFaceServiceTest.at(10, 9, 30);
        // The paths are relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        save(host.draw(time), "target/watch-round.png");
        host.engine.dispatchAmbientModeChanged(true);
        save(host.draw(time), "target/watch-round-ambient.png");
        // Ambient is left before the surface switch, so the square frame is an interactive one.
        host.engine.dispatchAmbientModeChanged(false);
        host.setSurface(400, false);
        save(host.draw(time), "target/watch-square.png");
    }

    /** Opens the face's settings menu and prints its entries. */
    @Test
    public void menu() {
        final MainSettingsActivity menu = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        final ListView list = menu.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry's view is cast to TextView; any other item layout throws
            // ClassCastException.
            System.out.println("Menu: " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }

    private static void save(final Bitmap frame, final String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
