/*
 * Holds one weather reading along with its sky image. WeatherDataGetter builds it with placeholder
 * values, overwrites them field by field from the parsed JSON, and attaches a downloaded bitmap.
 * MainActivity then reads it through the getters.
 */
package at.brivito.wettergleisdorf;

import android.graphics.Bitmap;

public class WeatherData {

  /**
   * Not set by the constructor; WeatherDataGetter attaches it after downloading from _imageUrl. It
   * stays null if that download fails.
   */
  private Bitmap _image = null;
  /**
   * Set by WeatherDataGetter when the HTTP status is not OK or parsing fails; otherwise it stays
   * empty.
   */
  private String _error = "";

  /**
   * This field through _uvIndex are filled from the SKY JSON object. The timestamp is in seconds.
   */
  private long _timeStamp; //"SKY"
  private double _temperature;
  private double _humidity;
  private double _pressure;
  private String _uvIndex;

  /**
   * This field through _rainRate are filled from the STORM JSON object.
   */
  private String _windDirection; //"STORM"
  private double _windSpeed;
  private double _windGust;
  private double _rainDaily;
  private double _rain24h;
  private double _rainRate;

  /**
   * Read by WeatherDataGetter to fetch the bitmap, and _timeStampImage is shown below the image in
   * the same seconds-based format.
   */
  private String _imageUrl;
  private long _timeStampImage;


  /**
   * Takes every reading except the image and the error text. WeatherDataGetter calls it with -9999
   * placeholders and empty strings before parsing.
   */
  public WeatherData(long timeStamp, double temperature, double humidity,
      double pressure, String uvIndex, String windDirection, double windSpeed,
      double windGust, double rainDaily, double rain24h, double rainRate,
      String imageUrl, long timeStampImage) { //constructor

    _timeStamp = timeStamp;
    _temperature = temperature;
    _humidity = humidity;
    _pressure = pressure;
    _uvIndex = uvIndex;
    _windDirection = windDirection;
    _windSpeed = windSpeed;
    _windGust = windGust;
    _rainDaily = rainDaily;
    _rain24h = rain24h;
    _rainRate = rainRate;
    _imageUrl = imageUrl;
    _timeStampImage = timeStampImage;

  }


  public void setTimeStamp(long timeStamp) {
    _timeStamp = timeStamp;
  }

  public void setTemperature(double temperature) {
    _temperature = temperature;
  }

  public void setHumidity(double humidity) {
    _humidity = humidity;
  }

  public void setPressure(double pressure) {
    _pressure = pressure;
  }

  public void setUvIndex(String uvIndex) {
    _uvIndex = uvIndex;
  }

  public void setWindDirection(String windDirection) {
    _windDirection = windDirection;
  }

  public void setWindSpeed(double windSpeed) {
    _windSpeed = windSpeed;
  }

  public void setWindGust(double windGust) {
    _windGust = windGust;
  }

  public void setRainDaily(double rainDaily) {
    _rainDaily = rainDaily;
  }

  public void setRain24h(double rain24h) {
    _rain24h = rain24h;
  }

  public void setRainRate(double rainRate) {
    _rainRate = rainRate;
  }

  public void setImageUrl(String imageUrl) {
    _imageUrl = imageUrl;
  }

  public void setImage(Bitmap image) {
    _image = image;
  }

  public void setTimeStampImage(long timeStamp) {
    _timeStampImage = timeStamp;
  }

  public void setError(String error) {
    _error = error;
  }


  public long getTimeStamp() {
    return _timeStamp;
  }

  public double getTemperature() {
    return _temperature;
  }

  public double getHumidity() {
    return _humidity;
  }

  public double getPressure() {
    return _pressure;
  }

  public String getUvIndex() {
    return _uvIndex;
  }

  public String getWindDirection() {
    return _windDirection;
  }

  public double getWindSpeed() {
    return _windSpeed;
  }

  public double getWindGust() {
    return _windGust;
  }

  public double getRainDaily() {
    return _rainDaily;
  }

  public double getRain24h() {
    return _rain24h;
  }

  public double getRainRate() {
    return _rainRate;
  }

  public String getImageUrl() {
    return _imageUrl;
  }

  public Bitmap getImage() {
    return _image;
  }

  public long getTimeStampImage() {
    return _timeStampImage;
  }

  public String getError() {
    return _error;
  }

} //class WeatherData
