/*
 * Starts the app from its launcher activity against the test backend, waits for the login activity
 * that the launcher opens, prints every visible non-empty text of that screen and draws the screen
 * into a PNG file. The screen size comes from the configured qualifiers, so the dump and the image
 * show a 360 × 640 dp phone at xhdpi density.
 */
package cl.telsarel.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import cl.telsarel.mobile.activities.ActivitySplash;
import cl.telsarel.mobile.activities.LoginActivity;

/**
 * The README's start command (not part of the test run): the launcher activity against the backend
 * stand-in, followed to the screen it opens, which is printed and saved as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws IOException {
        // setup() runs the launcher through create, start and resume. Robolectric only records the
        // activity it starts, so started() has to pick that up and build it.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Activity shown = started(LoginActivity.class);
        View root = shown.getWindow().getDecorView();
        System.out.println("Activity: " + shown.getClass().getName());
        printTexts(root);
        // The width and height are the sizes the layout gave the decor view during setup(). The
        // bitmap therefore matches the configured screen in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so areas that have no background of
        // their own would come out transparent in the PNG without this fill.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, so hidden
        // fragments' texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so typed field contents are printed too. Empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
