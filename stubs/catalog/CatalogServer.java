/* Stand-in for the catalogue server behind http://catalog.example/feed_movies_peliculas.php, over
 * stubs/catalog.json: the series, a series' episodes (serie=<id>), and a count of views (vue=<code>). */
package catalog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogServer {
    public static final Map<String, Integer> views = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        JSONArray series = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8")).getJSONArray("items");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/feed_movies_peliculas.php", exchange -> {
            Matcher param = Pattern.compile("(serie|vue)=([^&]*)").matcher(exchange.getRequestURI().getQuery());
            JSONArray items = new JSONArray();
            try {
                boolean asked = param.find();
                if (asked && param.group(1).equals("vue")) {
                    views.merge(param.group(2), 1, Integer::sum);
                }
                for (int i = 0; i < series.length(); ++i) {
                    JSONObject serie = series.getJSONObject(i);
                    if (!asked) {
                        items.put(new JSONObject(serie, new String[]{"cover", "code", "titre"}));
                    } else if (param.group(0).equals("serie=" + serie.getString("code"))) {
                        items = serie.getJSONArray("episodes");
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = ("{\"items\":" + items + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
