package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of the HTTP stand-ins: a server on 127.0.0.1:80, or HTTPS on 127.0.0.1:443 with the
 * stand-ins' certificate (stubs/tls/standin.p12, which the test JVM also trusts), where the hosts
 * file sends the host names of the code, with helpers for forms and replies.
 */
abstract class HttpStandIn implements AutoCloseable {
	protected final HttpServer server;

	protected HttpStandIn() throws IOException {
		this(false);
	}

	protected HttpStandIn(boolean https) throws IOException {
		if (!https) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			return;
		}
		try (InputStream in = new FileInputStream("stubs/tls/standin.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = secure;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	protected void start() {
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** The parameters of a posted form, or of the query string. */
	protected static Map<String, String> form(HttpExchange exchange) throws IOException {
		String text = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			text = body.toString(StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	protected static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	protected static void reply(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}
}
