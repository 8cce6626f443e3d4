/*
 * Shows current weather readings and a sky image on one screen, refreshing them in a background
 * task each time the screen resumes or the refresh button is tapped. refresh checks connectivity
 * first, then starts an UpdateChecker unless one is already running. The task calls
 * WeatherDataGetter.getData on a worker thread. Its WeatherData result comes back on the UI
 * thread, where each label is filled in or shows the no-data text. The _synchronizing flag, set
 * when a task starts and cleared when it finishes, keeps a second tap from starting an overlapping
 * fetch.
 */
package at.brivito.wettergleisdorf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so the inner task can pass it to WeatherDataGetter and
     * read string resources through it.
     */
    Context _context = this;
    /**
     * True from onPreExecute until onPostExecute. Both run on the UI thread, so refresh sees a
     * consistent value and skips starting a new task while one is running.
     */
    private boolean _synchronizing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

    } //onCreate


    @Override
    protected void onResume() { //when the screen comes into view
      super.onResume();
      // Runs on first start as well as on every return to the foreground, so each time the screen
      // shows it fetches fresh data.
      refresh();
    } //onResume


    public void aboutApp_clicked(View v) { //when ABOUT APP has been clicked

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.aboutAppTitle));
        builder.setMessage(getString(R.string.aboutAppText));

        // add a button
        builder.setPositiveButton(getString(R.string.close),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // just do nothing...
            }
        });

        // create and show the alert dialog
        builder.show();
      }


    public void refresh_clicked(View v) { //when REFRESH has been clicked
      refresh();
    }


    /**
     * Offline, it shows the no-internet text both as a toast and in the info label, and starts no
     * task. Online, it sets the info label to the working text before the task starts;
     * onPostExecute later replaces that text.
     */
    private void refresh() { //the main method - on start or on REFRESH button clicked
      if (!isOnline()) {
        //no internet connection - show toast message

        Toast.makeText(this, getString(R.string.noInternet), Toast.LENGTH_LONG).show();
        TextView info = findViewById(R.id.lbl_info);
        info.setText(getString(R.string.noInternet));
      }
      else { //online -> get new update
        if (!_synchronizing) { //nothing to do if already synchronizing - else start new Task
          TextView info = findViewById(R.id.lbl_info);
          info.setText(getString(R.string.working));
          UpdateChecker uc = new UpdateChecker();
          uc.execute();
        }
      }
    } //refresh


    /**
     * Returns false when there is no active network at all (null info), and true when a network is
     * connected or still connecting.
     */
    protected boolean isOnline() { //device online?

      ConnectivityManager cm =
        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      return netInfo != null && netInfo.isConnectedOrConnecting();
    } //isOnline


    private String getDate(long timeStamp) { //return a formatted date/time - time stamp must be in seconds
      Calendar cal = Calendar.getInstance(Locale.GERMAN);
      // The server timestamps are in seconds, so they are scaled to milliseconds. For example, 60
      // becomes 60000.
      cal.setTimeInMillis(timeStamp * DateUtils.SECOND_IN_MILLIS);
      return DateFormat.format(getString(R.string.timeFormat), cal).toString();

    } //getDate


    /**
     * Its parameter and progress types are unused; only the WeatherData result matters.
     */
    private class UpdateChecker extends AsyncTask<String, String, WeatherData> {

      @Override
      protected void onPreExecute() {

        _synchronizing = true;

      } //onPreExecute


      @Override
      protected WeatherData doInBackground(String... params) {

        // Stays null if getData throws, and getData itself can also return null. Either way
        // onPostExecute takes its error path.
        WeatherData w = null;
        try { //get new weather data in a new worker thread
          w = WeatherDataGetter.getData(_context);
        }
        catch (Exception ex) {
          Log.d("UpdateChecker", ex.toString());
        }
        return w;

      } //doInBackground


      @Override
      protected void onProgressUpdate(String... values) {

      } //onProgressUpdate


      @Override
      protected void onPostExecute(WeatherData result) {

        // Cleared before any view work, so a failure while filling labels still allows the next
        // refresh.
        _synchronizing = false;
        try {
          //fill weather data into labels
          TextView l;
          TextView tv;

          l = findViewById(R.id.lbl_time);
          // A null result throws here on the first access, and the catch then shows the error text
          // instead of readings.
          l.setText(getDate(result.getTimeStamp()));

          tv = findViewById(R.id.lbl_temperature);
          // Values of 9000 or more are shown as the no-data text. The same threshold is used for
          // humidity and pressure.
          if (result.getTemperature() < 9000) {
          tv.setText(String.format(getString(R.string.temperatureFormat), result.getTemperature()));
          }
          else {
          tv.setText(_context.getString(R.string.noData));
          }

          tv = findViewById(R.id.lbl_humidity);
          if (result.getHumidity() < 9000) {
          tv.setText(String.format(getString(R.string.humidityFormat1), result.getHumidity()) + getString(R.string.humidityFormat2));
          } else {
          tv.setText(_context.getString(R.string.noData));
          }

          tv = findViewById(R.id.lbl_pressure);
          if (result.getPressure() < 9000) {
          tv.setText(String.format(getString(R.string.pressureFormat), result.getPressure()));
          } else {
          tv.setText(_context.getString(R.string.noData));
          }

          tv = findViewById(R.id.lbl_uvIndex);
          // The UV index is a string, so the missing-value check compares it to the text "9999"
          // rather than a number.
          if (result.getUvIndex().equals("9999")) {
          tv.setText(_context.getString(R.string.noData));
          } else {
          tv.setText(result.getUvIndex());
          }

          TextView tvWindDirection = findViewById(R.id.lbl_windDirection);
          TextView tvWindSpeed = findViewById(R.id.lbl_windSpeed);
          TextView tvWindGust = findViewById(R.id.lbl_windGust);
          TextView tvRainDaily = findViewById(R.id.lbl_rainDaily);
          TextView tvRain24h = findViewById(R.id.lbl_rain24h);
          TextView tvRainRate = findViewById(R.id.lbl_rainRate);

          // All six wind and rain labels switch to no-data together, but only when both the
          // direction is "9999" and the speed is above 9000. If just one of them is missing, every
          // field is still formatted.
          if (result.getWindDirection().equals("9999") && result.getWindSpeed() > 9000)  {
            tvWindDirection.setText(_context.getString(R.string.noData));
            tvWindSpeed.setText(_context.getString(R.string.noData));
            tvWindGust.setText(_context.getString(R.string.noData));
            tvRainDaily.setText(_context.getString(R.string.noData));
            tvRain24h.setText(_context.getString(R.string.noData));
            tvRainRate.setText(_context.getString(R.string.noData));
          }
          else {
            String s = result.getWindDirection();
            // Each "E" in the direction text is swapped for the localized east string, e.g. "NE"
            // becomes "N" followed by that string.
            s = s.replace("E", getString(R.string.east));
            tvWindDirection.setText(s);

            // Speed and gust are multiplied by 3.6 before formatting. For example, 5.0 is shown as
            // 18.0.
            tvWindSpeed.setText(String.format(getString(R.string.windSpeedFormat), result.getWindSpeed() * 3.6));

            tvWindGust.setText(String.format(getString(R.string.windGustFormat), result.getWindGust() * 3.6));

            tvRainDaily.setText(String.format(getString(R.string.rainDailyFormat), result.getRainDaily()));

            tvRain24h.setText(String.format(getString(R.string.rain24hFormat), result.getRain24h()));

            // The rain rate is multiplied by 6 before display. For example, 0.5 is shown as 3.0.
            tvRainRate.setText(String.format(getString(R.string.rainRateFormat), result.getRainRate() * 6));
          }

          ImageView image = findViewById(R.id.pic_sky);
          image.setImageBitmap(result.getImage());

          l = findViewById(R.id.lbl_timeImage);
          l.setText(getDate(result.getTimeStampImage()));

          l = findViewById(R.id.lbl_info);
          l.setText(_context.getString(R.string.doingNothing));
        }
        catch (Exception ex) {
          // Any failure while filling the views lands here. Labels filled before the failure keep
          // their new values, and only the info label shows the error.
          Log.d("onPostExec", ex.toString());
          TextView l = findViewById(R.id.lbl_info);
          l.setText(getString(R.string.errorOccurred));
        }

      } //onPostExecute

    } //class UpdateChecker

} //class MainActivity
