import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.brivito.wettergleisdorf.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone's launcher would, with Robolectric as the host: prints every label and
 * writes a PNG of the window. Not part of the plain test run; start the station first (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
public class Start {

  /** The manifest's launcher intent, resolved, and the activity that it names built and resumed. */
  static Activity launch() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Runs the main looper until the running fetch has ended; returns the info line. */
  static String waitForFetch(Activity a) throws InterruptedException {
    String working = a.getString(R.string.working);
    for (int i = 0; i < 300 && text(a, R.id.lbl_info).equals(working); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return text(a, R.id.lbl_info);
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void start() throws Exception {
    Activity a = launch();
    waitForFetch(a);
    ViewGroup labels = (ViewGroup) a.findViewById(R.id.lbl_info).getParent();
    for (int i = 0; i < labels.getChildCount(); i++) {
      View v = labels.getChildAt(i);
      if (v instanceof TextView) {
        System.out.println(a.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
      }
    }
    View window = a.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("window: " + png.getAbsolutePath());
  }
}
