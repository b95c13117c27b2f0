/*
 * Stand-in, not the real services: the two outside services that the app asks on
 * services.runescape.com, the hiscore compare page and the item price service, answered by a
 * small HTTP server on 127.0.0.1 from the data files stubs/players.txt and stubs/items.txt.
 * The app's URLs stay as they are; the JVM's http.proxyHost and http.proxyPort point them at this
 * server, which listens on http.proxyPort.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public final class StandInServer {

    private static final Path DATA = Paths.get("stubs");
    private static final String[] SKILLS = {"Attack", "Defence", "Strength", "Constitution", "Ranged",
            "Prayer", "Magic", "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting",
            "Smithing", "Mining", "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecrafting",
            "Hunter", "Construction", "Summoning", "Dungeoneering", "Divination"};

    private static HttpServer server;

    public static synchronized void Start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", StandInServer::Answer);
        server.start();
    }

    public static synchronized void Stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // Through the proxy setting the request names the whole URL; its path picks the service.
    private static void Answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String body = null;
        String type = "text/html";
        if (uri.getPath().equals("/m=hiscore/compare")) {
            body = ComparePage(Param(query, "user1"));
        } else if (uri.getPath().equals("/m=itemdb_rs/api/catalogue/detail.json")) {
            body = ItemDetail(Param(query, "item"));
            type = "application/json";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String Param(String query, String key) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    // A players.txt line is a name and 26 level/xp pairs in the order of SKILLS. The page opens
    // its table body on line 256 (counting from 0); a header row follows, then five lines a skill:
    // <tr>, its name, its XP (with thousands separators), its level, </tr>. A name that is not
    // there gets a page without the table, which is what the app reads as not found.
    private static String ComparePage(String name) throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("players.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (line.startsWith("#") || fields.length != SKILLS.length + 1 || !fields[0].equalsIgnoreCase(name)) continue;
            StringBuilder page = new StringBuilder("<html><body>\n");
            for (int i = 1; i < 256; i++) page.append("<div></div>\n");
            page.append("<tbody>\n<tr>\n<th>Skill</th>\n<th>XP</th>\n<th>Level</th>\n</tr>\n");
            for (int i = 0; i < SKILLS.length; i++) {
                String[] levelXp = fields[i + 1].split("/");
                page.append("<tr>\n<td class=\"name\">").append(SKILLS[i]).append("</td>\n")
                        .append(String.format(Locale.US, "<td class=\"right\"><a href=\"#\">%,d</a></td>\n", Long.parseLong(levelXp[1])))
                        .append("<td class=\"right\"><a href=\"#\"><span>").append(levelXp[0]).append("</span></a></td>\n</tr>\n");
            }
            return page.append("</tbody>\n</table>\n</body></html>\n").toString();
        }
        return "<html><body>\n<p>No player was found under that name.</p>\n</body></html>\n";
    }

    // An items.txt line is id|name|current price; an id that is not there gets 404.
    private static String ItemDetail(String id) throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("items.txt"))) {
            String[] fields = line.split("\\|");
            if (fields.length == 3 && fields[0].equals(id)) {
                return "{\"item\":{\"id\":" + id + ",\"name\":\"" + fields[1] + "\",\"current\":{\"price\":\"" + fields[2] + "\"}}}";
            }
        }
        return null;
    }
}
