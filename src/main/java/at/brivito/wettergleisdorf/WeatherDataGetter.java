/*
 * Fetches the weather reading over HTTP and turns it into a WeatherData. getData sends a GET with
 * an authorization header built from string resources, reads the whole body, and passes it to
 * parseJSON. It then downloads and decodes the sky image from the URL found in the data. Failures
 * are logged rather than thrown, so the caller must expect null or partly filled results.
 */
package at.brivito.wettergleisdorf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDataGetter {

  Context _context;


  public static WeatherData getData(Context c) {

    WeatherData w = null;

    BufferedReader reader = null;

    try {
      URL url = new URL(c.getString(R.string.url));
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      // The header name and value both come from string resources.
      con.setRequestProperty(c.getString(R.string.authorizationKey), c.getString(R.string.authorizationValue));
      con.setRequestMethod("GET");
      StringBuilder sb = new StringBuilder();
      reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

      String line = null;
      // The lines are joined with "\n" and then trimmed, so only inner line breaks reach the
      // parser.
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }

      String res = sb.toString().trim();
      Log.d("getData", "Received: " + res);

      // A null result here makes the next call on w throw. The catch then returns null without
      // attempting the image download.
      w = parseJSON(res, c);

      // The body has already been read and parsed before the status is checked, so a non-OK status
      // only records error text on an otherwise parsed result.
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        w.setError("HTTP response code: " + Integer.toString(con.getResponseCode()));
      }

      // If this download or decode fails, the parsed readings are still returned, with a null
      // image.
      url = new URL(w.getImageUrl());
      InputStream in = url.openStream();
      Bitmap bmp = BitmapFactory.decodeStream(in);
      in.close();
      w.setImage(bmp);

    } catch (Exception ex) {
      Log.d("getData", ex.toString());
    } finally {
      // Only the body reader is closed here; the image stream is closed inline after decoding.
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ex) {
          Log.d("getData, finally", ex.toString());
        }
      }
    }

    return w;
  }


  private static WeatherData parseJSON(String res, Context c) {

    // Temperature through rain rate start at -9999, which is below the 9000 threshold that
    // MainActivity treats as missing.
    WeatherData w = new WeatherData(0, -9999, -9999, -9999, "", "", -9999, -9999, -9999, -9999, -9999, "", 0);

    try {
      JSONArray jaRes = new JSONArray(res);

      // Expects a JSON array whose first element holds both the SKY and the STORM objects, with
      // keys taken from string resources. A missing key or a wrong type throws and ends in the
      // catch.
      JSONObject joResAll = jaRes.getJSONObject(0);
      JSONObject joSKY = joResAll.getJSONObject(c.getString(R.string.jsonSKY));
      JSONObject joSTORM = joResAll.getJSONObject(c.getString(R.string.jsonSTORM));

      w.setTimeStamp(joSKY.getLong(c.getString(R.string.jsonTimeStamp)));
      w.setTemperature(joSKY.getDouble(c.getString(R.string.jsonTemperature)));
      w.setHumidity(joSKY.getDouble(c.getString(R.string.jsonHumidity)));
      w.setPressure(joSKY.getDouble(c.getString(R.string.jsonPressure)));
      w.setUvIndex(joSKY.getString(c.getString(R.string.jsonUvIndex)));
      w.setImageUrl(joSKY.getString(c.getString(R.string.jsonImageUrl)));
      w.setTimeStampImage(joSKY.getLong(c.getString(R.string.jsonTimeStampImage)));

      w.setWindDirection(joSTORM.getString(c.getString(R.string.jsonWindDirection)));
      w.setWindSpeed(joSTORM.getDouble(c.getString(R.string.jsonWindSpeed)));
      w.setWindGust(joSTORM.getDouble(c.getString(R.string.jsonWindGust)));
      w.setRainDaily(joSTORM.getDouble(c.getString(R.string.jsonRainDaily)));
      w.setRain24h(joSTORM.getDouble(c.getString(R.string.jsonRain24h)));
      w.setRainRate(joSTORM.getDouble(c.getString(R.string.jsonRainRate)));

    } catch (Exception ex) {
      Log.d("parseJSON", ex.toString());
      w.setError("ERROR!");
      // Any parse failure discards the fields already set, so callers get either a fully parsed
      // object or null.
      w = null;
    }

    return w;
  }

}
