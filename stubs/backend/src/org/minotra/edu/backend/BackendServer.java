/*
 * Backend stand-in for the school's two SOAP services (the main .svc services and the points shop),
 * which cannot be had here. It speaks the SOAP framing MobileWebService posts, keeps real state
 * from stubs/backend/seed.json (see Backend), stores uploaded pictures and serves every picture by
 * GET. The two services speak HTTPS, as the app calls them: 127.0.0.2:850 (main service) and
 * 127.0.0.2:443 (shop service), with the self-signed key that the build makes in
 * target/backend-tls.p12 (the tests' JVM trusts it as its trust store). Pictures and uploads are
 * served over plain HTTP on 127.0.0.1:850 and 127.0.0.1:80, as the app's image addresses name them.
 * The app's host names reach it through stubs/hosts. Tests start it fresh in process; `main` runs
 * it on its own.
 */
package org.minotra.edu.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class BackendServer {
	public static final int SERVICE_PORT = 850;
	public static final int SHOP_PORT = 80;
	public static final int SHOP_TLS_PORT = 443;
	/** The address the services' host names resolve to (stubs/hosts); pictures stay on 127.0.0.1. */
	public static final String SERVICE_ADDRESS = "127.0.0.2";

	private final Backend backend;
	private final List<HttpServer> servers = new ArrayList<>();

	private BackendServer(Backend backend) {
		this.backend = backend;
	}

	/** Starts both listeners with fresh state read from the seed file. */
	public static BackendServer start() throws IOException {
		BackendServer server = new BackendServer(new Backend());
		for (int port : new int[] { SERVICE_PORT, SHOP_PORT }) {
			server.listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
		}
		SSLContext tls = tlsContext();
		for (int port : new int[] { SERVICE_PORT, SHOP_TLS_PORT }) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(SERVICE_ADDRESS, port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.listen(https);
		}
		return server;
	}

	private void listen(HttpServer http) {
		http.createContext("/", this::handle);
		http.start();
		servers.add(http);
	}

	/** The key pair of target/backend-tls.p12 (or the file the JVM's trust store names). */
	private static SSLContext tlsContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "backend-stand-in").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend-tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public Backend backend() {
		return backend;
	}

	public void stop() {
		for (HttpServer http : servers) {
			http.stop(0);
		}
		if (!servers.isEmpty()) {
			servers.clear();
			backend.deleteUploads();
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend stand-in listening on https://" + SERVICE_ADDRESS + ":" + SERVICE_PORT + " and https://"
				+ SERVICE_ADDRESS + ":" + SHOP_TLS_PORT + ", pictures on 127.0.0.1:" + SERVICE_PORT + " and 127.0.0.1:" + SHOP_PORT);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				answerSoap(exchange);
			} else {
				answerFile(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Method = the Body's first element, parameters = its children (case and spaces ignored). */
	private void answerSoap(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		Element body = (Element) document.getElementsByTagNameNS("*", "Body").item(0);
		Element call = firstElement(body.getFirstChild());
		String method = call.getLocalName();
		Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
			params.put(p.getLocalName().trim(), p.getTextContent());
		}
		JSONObject result = backend.call(method, params);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ escape(result.toJSONString()) + "</" + method + "Result></" + method + "Response>"
				+ "</soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Every stored or shipped picture is served by its file name, under any host and folder. */
	private void answerFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Path file = backend.findFile(path.substring(path.lastIndexOf('/') + 1));
		if (file == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
