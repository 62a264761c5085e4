// Stand-in for the weather server that the phone app asks for the current temperature (not
// reachable here): an HTTP server on loopback answering GET /weather?lat=..&lon=..&unit=c|f with the
// rounded temperature of the reading nearest to the place, from a file of "lat,lon,tempC" lines.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Serves the readings of one file; start() gives its address, port 0 picks a free port. */
public class WeatherServer {

    private final HttpServer mServer;
    private final List<double[]> mReadings = new ArrayList<>();

    public WeatherServer(final int port, final Path readings) throws IOException {
        for (final String line : Files.readAllLines(readings)) {
            final String[] fields = line.split(",");
            if (fields.length == 3 && !line.startsWith("#")) {
                mReadings.add(new double[]{Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Double.parseDouble(fields[2])});
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/weather", this::answer);
    }

    /** Starts serving and returns the base URL, e.g. http://127.0.0.1:8088. */
    public String start() {
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (final String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int code = 200;
        String body;
        try {
            final double lat = Double.parseDouble(query.get("lat"));
            final double lon = Double.parseDouble(query.get("lon"));
            final double cos = Math.cos(Math.toRadians(lat));
            double[] nearest = null;
            double best = Double.MAX_VALUE;
            for (final double[] r : mReadings) {
                final double d = Math.pow(r[0] - lat, 2) + Math.pow((r[1] - lon) * cos, 2);
                if (d < best) {
                    best = d;
                    nearest = r;
                }
            }
            final double celsius = nearest[2];
            body = String.valueOf(Math.round("f".equals(query.get("unit")) ? celsius * 9 / 5 + 32 : celsius));
        } catch (RuntimeException e) {
            code = 400;
            body = "lat and lon needed, and readings";
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port, readings file. */
    public static void main(final String[] args) throws IOException {
        System.out.println("Weather server at " + new WeatherServer(Integer.parseInt(args[0]), Paths.get(args[1])).start());
    }
}
