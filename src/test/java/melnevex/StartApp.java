/*
 * Launches the app once to look at its main screen. It waits until the content area shows more
 * than two texts, prints the window's view tree and saves a PNG of it. Native graphics mode and
 * the fixed 360 by 640 dp xhdpi qualifiers make the drawing real and its size fixed.
 */
package melnevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): the local server up, the launcher activity
 * from the manifest under Robolectric, the looper run until the main screen lists its items, then
 * the screen printed as a view tree and drawn to target/start/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the main screen's items", () -> AppRun.texts(content).size() > 2);
        View screen = main.getWindow().getDecorView();
        System.out.println(AppRun.tree(screen));

        // The bitmap takes the decor view's laid-out size, in pixels at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        // Creates target/start if it is missing; PNG quality 100 is lossless anyway.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + png.getAbsolutePath());
    }
}
