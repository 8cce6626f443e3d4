/*
 * Robolectric tests that start the app through its launcher intent against a local HTTP weather
 * station server, then check the labels, sky picture, toast and dialog the activity shows. Each
 * test builds the station with station(), which puts a readings file and a picture copy in a
 * temporary folder and binds the server to the port in the app's url string. write() changes the
 * readings between refreshes, and the server reads the file again on each request. The @After hook
 * stops the server so the next test can bind the same port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import at.brivito.wettergleisdorf.R;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, started from its launcher intent against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private WeatherStation station;
  private Path readings;

  /** The station stand-in on the url's port, answering the given key, with the given readings. */
  private Path station(String key, String lines) throws Exception {
    // Kept in a field so that write() can rewrite the same file later in the test.
    readings = folder.getRoot().toPath().resolve("readings.properties");
    // Works on a copy so tests can set its modification time without touching stubs/sky.png.
    // REPLACE_EXISTING lets station() run twice in one test.
    Path picture = Files.copy(Paths.get("stubs/sky.png"), folder.getRoot().toPath().resolve("sky.png"),
        StandardCopyOption.REPLACE_EXISTING);
    write(lines);
    // The server listens on the port of R.string.url, which is where the app fetches from.
    int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort();
    station = new WeatherStation(port, readings, picture, key);
    return picture;
  }

  private void write(String lines) throws Exception {
    // Spaces become line breaks, so "temperature=10.0 humidity=48" turns into two properties
    // lines; a value can therefore hold no space.
    Files.write(readings, lines.replace(' ', '\n').getBytes());
  }

  private static String time(Path file) throws Exception {
    // Minute precision in the default time zone, which is the form the time labels are compared
    // against.
    return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(Files.getLastModifiedTime(file).toMillis()));
  }

  @After
  public void stopStation() {
    if (station != null) {
      station.server.stop(0);
    }
  }

  @Test
  public void showsEveryReadingOfTheStation() throws Exception {
    Path picture = station(WeatherStation.VALUE, "temperature=21.5 humidity=48 pressure=1013.2 uvIndex=3 "
        + "windDirection=ESE windSpeed=2.5 windGust=5.0 rainDaily=1.2 rain24h=3.4 rainRate=0.5");
    // The readings and picture get different times, so each time label must show its own file's
    // time.
    Files.setLastModifiedTime(readings, FileTime.fromMillis(1765000000000L));
    Files.setLastModifiedTime(picture, FileTime.fromMillis(1764990000000L));
    Activity a = Start.launch();

    assertEquals(a.getString(R.string.doingNothing), Start.waitForFetch(a));
    assertEquals(time(readings), Start.text(a, R.id.lbl_time));
    assertEquals("Temperatur: 21.5 °C", Start.text(a, R.id.lbl_temperature));
    assertEquals("Luftfeuchtigkeit: 48 %", Start.text(a, R.id.lbl_humidity));
    assertEquals("Luftdruck: 1013.2 hPa", Start.text(a, R.id.lbl_pressure));
    assertEquals("3", Start.text(a, R.id.lbl_uvIndex));
    assertEquals("OSO", Start.text(a, R.id.lbl_windDirection));
    // 2.5 is shown as 9.0 and the gust 5.0 as 18.0, a factor of 3.6.
    assertEquals("Wind: 9.0 km/h", Start.text(a, R.id.lbl_windSpeed));
    assertEquals("Böen: 18.0 km/h", Start.text(a, R.id.lbl_windGust));
    assertEquals("Regen heute: 1.2 mm", Start.text(a, R.id.lbl_rainDaily));
    assertEquals("Regen 24 h: 3.4 mm", Start.text(a, R.id.lbl_rain24h));
    // 0.5 is shown as 3.0, while rainDaily and rain24h appear unchanged.
    assertEquals("Regenrate: 3.0 mm/h", Start.text(a, R.id.lbl_rainRate));
    assertNotNull(((ImageView) a.findViewById(R.id.pic_sky)).getDrawable());
    assertEquals(time(picture), Start.text(a, R.id.lbl_timeImage));
  }

  @Test
  public void refreshShowsNewReadingsAndStartsNoSecondFetchWhileOneRuns() throws Exception {
    List<Runnable> fetches = new ArrayList<>();
    // The executor only collects the AsyncTask runnables, so the test decides when each fetch
    // runs.
    ShadowPausedAsyncTask.overrideExecutor(fetches::add);
    station(WeatherStation.VALUE, "temperature=10.0");
    Activity a = Start.launch();
    a.findViewById(R.id.btn_refresh).performClick();
    // Launch queued one fetch and the click came while it still waited, so no second fetch was
    // added.
    assertEquals(1, fetches.size());

    fetches.get(0).run();
    // Idling runs the fetch's result handling on the main thread, which fills in the labels.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Temperatur: 10.0 °C", Start.text(a, R.id.lbl_temperature));

    write("temperature=12.5");
    a.findViewById(R.id.btn_refresh).performClick();
    // The first fetch has ended, so this click queues a new one.
    assertEquals(2, fetches.size());
    fetches.get(1).run();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Temperatur: 12.5 °C", Start.text(a, R.id.lbl_temperature));
  }

  @Test
  public void missingReadingsShowNoData() throws Exception {
    // The server sends 9999 for the six missing keys, and all ten labels must show noData,
    // including gust and rain, which have values here.
    station(WeatherStation.VALUE, "windGust=1 rainDaily=1 rain24h=1 rainRate=1");
    Activity a = Start.launch();
    Start.waitForFetch(a);
    String noData = a.getString(R.string.noData);
    for (int id : new int[] {R.id.lbl_temperature, R.id.lbl_humidity, R.id.lbl_pressure, R.id.lbl_uvIndex,
        R.id.lbl_windDirection, R.id.lbl_windSpeed, R.id.lbl_windGust, R.id.lbl_rainDaily,
        R.id.lbl_rain24h, R.id.lbl_rainRate}) {
      assertEquals(noData, Start.text(a, id));
    }

    // With only the direction missing, the wind and rain readings are shown.
    write("windSpeed=2.5 rainDaily=1.2");
    a.findViewById(R.id.btn_refresh).performClick();
    Start.waitForFetch(a);
    assertEquals("Wind: 9.0 km/h", Start.text(a, R.id.lbl_windSpeed));
    assertEquals("Regen heute: 1.2 mm", Start.text(a, R.id.lbl_rainDaily));
  }

  @Test
  public void offlineSaysNoInternet() throws Exception {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // With no active network, the app must report it without any station running.
    shadowOf(cm).setActiveNetworkInfo(null);
    Activity a = Start.launch();
    assertEquals(a.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
    assertEquals(a.getString(R.string.noInternet), Start.text(a, R.id.lbl_info));
  }

  @Test
  public void refusedKeyUnparsableReadingsOrNoAnswerSayErrorOccurred() throws Exception {
    // A different key makes the server answer 401.
    station("Key other", "temperature=21.5");
    Activity a = Start.launch();
    String error = a.getString(R.string.errorOccurred);
    assertEquals(error, Start.waitForFetch(a));

    // The old server must stop before a new one can bind the same port.
    station.server.stop(0);
    // "warm" is not a number, so the server sends it as a quoted string.
    station(WeatherStation.VALUE, "temperature=warm");
    a.findViewById(R.id.btn_refresh).performClick();
    assertEquals(error, Start.waitForFetch(a));

    station.server.stop(0);
    station = null;
    // With no server listening, the fetch's connection fails.
    a.findViewById(R.id.btn_refresh).performClick();
    assertEquals(error, Start.waitForFetch(a));
  }

  @Test
  public void aboutAppShowsTitleTextAndClose() throws Exception {
    Activity a = Start.launch();
    a.findViewById(R.id.btn_aboutApp).performClick();
    // The click's dialog is the latest one shown.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(a.getString(R.string.aboutAppTitle), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
    assertEquals(a.getString(R.string.aboutAppText), ((TextView) dialog.findViewById(android.R.id.message)).getText());
    assertEquals(a.getString(R.string.close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
  }
}
