// Stand-in for the weather station's server, which cannot be had here: a small HTTP server on the
// JDK's own com.sun.net.httpserver. It answers the readings path only with the app's authorization
// header (401 otherwise) and builds the JSON array from the readings file on every request; a
// reading that the file lacks is sent as 9999, the readings' time is the file's modification time.
// The sky picture is the PNG file beside it, with that file's time.
// Start from the project's root: java stubs/WeatherStation.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class WeatherStation {

  static final int PORT = 8765; // as in R.string.url
  static final String KEY = "Authorization", VALUE = "Key gleisdorf-station";
  static final String[] SKY = {"temperature", "humidity", "pressure", "uvIndex"};
  static final String[] STORM = {"windDirection", "windSpeed", "windGust", "rainDaily", "rain24h", "rainRate"};

  final HttpServer server;

  WeatherStation(int port, Path readings, Path picture, String value) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/weather", ex -> {
      if (!value.equals(ex.getRequestHeaders().getFirst(KEY))) {
        send(ex, 401, "text/plain", new byte[0]);
        return;
      }
      Properties p = new Properties();
      try (Reader r = Files.newBufferedReader(readings)) {
        p.load(r);
      }
      String json = "[{\"SKY\":{\"timestamp\":" + seconds(readings) + ",\"imageUrl\":\"http://"
          + ex.getRequestHeaders().getFirst("Host") + "/sky.png\",\"imageTimestamp\":" + seconds(picture)
          + fields(p, SKY) + "},\"STORM\":{" + fields(p, STORM).substring(1) + "}}]";
      send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/sky.png", ex -> send(ex, 200, "image/png", Files.readAllBytes(picture)));
    server.start();
  }

  /** ,"key":value for each key; numbers bare, other text quoted, 9999 where the file has none. */
  static String fields(Properties p, String[] keys) {
    StringBuilder sb = new StringBuilder();
    for (String k : keys) {
      String v = p.getProperty(k, "9999").trim();
      sb.append(",\"").append(k).append("\":")
          .append(v.matches("-?\\d+(\\.\\d+)?") ? v : "\"" + v.replace("\"", "\\\"") + "\"");
    }
    return sb.toString();
  }

  static long seconds(Path file) throws IOException {
    return Files.getLastModifiedTime(file).toMillis() / 1000;
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    new WeatherStation(PORT, Paths.get("stubs/readings.properties"), Paths.get("stubs/sky.png"), VALUE);
    System.out.println("Weather station at http://localhost:" + PORT + "/weather, readings from stubs/readings.properties");
  }
}
