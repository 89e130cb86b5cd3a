/*
 * Stand-in for the game's quiz server (quiz-server.example), not the real one: a small HTTP server
 * on 127.0.0.1 port 80 that answers the app's two form posts. getlevelimages.php sends the logos of
 * stubs/quiz-server/logos.tsv; managescores.php keeps usernames in memory. Start it by hand from
 * the project root with: java stubs/quiz-server/quizserver/QuizServer.java
 */
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizServer {

	private static final String[] FIELDS = {"image_name", "name", "acronym", "hint1", "hint2"};

	public static HttpServer start() throws IOException {
		List<String> logos = Files.readAllLines(Paths.get("stubs/quiz-server/logos.tsv"), StandardCharsets.UTF_8);
		Map<String, Integer> users = new HashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/logoquiz/getlevelimages.php", exchange -> {
			int level = Integer.parseInt(readForm(exchange).get("level"));
			StringBuilder json = new StringBuilder("[");
			for (String line : logos) {
				String[] columns = line.split("\t", -1);
				if (Integer.parseInt(columns[0]) < level) {
					continue;
				}
				json.append(json.length() > 1 ? ",{" : "{");
				for (int i = 0; i < FIELDS.length; i++) {
					// Like the real server, an apostrophe goes out with a backslash before it.
					json.append(quote(FIELDS[i])).append(':').append(quote(columns[i + 1].replace("'", "\\'"))).append(',');
				}
				json.append("\"hints_used\":\"0\",\"level\":\"").append(columns[0]).append("\",\"status\":\"0\",\"version\":\"1\"}");
			}
			reply(exchange, json.append(']').toString());
		});
		server.createContext("/android/logoquiz/managescores.php", exchange -> {
			Map<String, String> form = readForm(exchange);
			String username = form.get("username");
			String answer = "[]";
			synchronized (users) {
				if ("insert".equals(form.get("type"))) {
					users.putIfAbsent(username, users.size() + 1);
					answer = "";
				} else if (users.containsKey(username)) {
					answer = "[{\"id\":\"" + users.get(username) + "\"}]";
				}
			}
			reply(exchange, answer);
		});
		server.start();
		return server;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "ISO-8859-1"), URLDecoder.decode(nameValue[1], "ISO-8859-1"));
			}
		}
		return form;
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	// The app reads the answer as ISO-8859-1.
	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Quiz server stand-in listening on 127.0.0.1:80");
	}
}
