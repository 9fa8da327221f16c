/*
 * Stand-in for the UC (user centre) server and the queue server that UcClient calls, which can't
 * be had here. Listens on 127.0.0.1 only. Users come from a text file, one a line:
 * id,userName,nickName,active,locked. The queue is at /queue and keeps the envelopes it gets.
 * Run: UcStubServer <port, 0 for a free one> <users file>
 */
package ucstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UcStubServer implements HttpHandler {
	ObjectMapper			mapper		= new ObjectMapper();

	Map<String, String[]>	users		= new HashMap<String, String[]>();

	/** the queued envelopes, in order */
	public List<Map<String, Object>>	messages	= new ArrayList<Map<String, Object>>();

	HttpServer				server;

	public static UcStubServer start(int port, String usersFile)
			throws IOException {
		UcStubServer stub = new UcStubServer();
		for (String line : Files.readAllLines(Paths.get(usersFile),
				StandardCharsets.UTF_8)) {
			String[] user = line.split(",");
			if (user.length == 5)
				stub.users.put(user[0], user);
		}
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				port), 0);
		stub.server.createContext("/intf/client/", stub);
		stub.server.createContext("/queue", stub);
		stub.server.start();
		return stub;
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		UcStubServer stub = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("UC server " + stub.address() + ", queue server "
				+ stub.address() + "/queue");
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String[] user = users.get(params.get("id"));
		String reply;
		if (path.equals("/queue")) {
			reply = queue(params.get("data"));
		} else if (path.equals("/intf/client/getUser.jsp")) {
			reply = "";
			if (user != null) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("id", user[0]);
				m.put("userName", user[1]);
				m.put("nickName", user[2]);
				reply = mapper.writeValueAsString(m);
			}
		} else if (path.equals("/intf/client/activate.jsp")) {
			if (user != null)
				user[3] = "true";
			reply = String.valueOf(user != null);
		} else if (path.equals("/intf/client/isActivate.jsp")) {
			reply = String.valueOf(user != null && "true".equals(user[3]));
		} else if (path.equals("/intf/client/isLocked.jsp")) {
			reply = String.valueOf(user != null && "true".equals(user[4]));
		} else {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes("GBK");
		exchange.getResponseHeaders().set("Content-Type",
				"text/plain; charset=GBK");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK,
				body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@SuppressWarnings("unchecked")
	String queue(String data) {
		try {
			Map<String, Object> envelope = mapper.readValue(data, Map.class);
			messages.add(envelope);
			System.out.println("queued " + envelope.get("appName") + " "
					+ envelope.get("actionType") + " " + envelope.get("msg"));
			return "{\"code\":0,\"message\":\"ok\"}";
		} catch (Exception e) {
			return "{\"code\":1,\"message\":\"bad data\"}";
		}
	}

	/** the params of the GBK query string and the GBK form body alike; a missing one reads "null", no pair */
	static Map<String, String> params(HttpExchange exchange)
			throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new BufferedReader(new InputStreamReader(
				exchange.getRequestBody(), "ISO-8859-1")).readLine();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
		return params;
	}
}
