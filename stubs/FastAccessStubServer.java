/*
 * Stand-in, for tries and tests, for the servers around the FastAccess test channel:
 * - the channel's open API: POST /login/register.hl (account, password, productId) and
 *   POST /login/login.hl (passport, password, productId), accounts kept in memory, answered
 *   {"code":0,"msg":"…","data":{"userId":"…","nickName":"…"}}, a taken name or a wrong password
 *   refused with code 1 and a message;
 * - a game server's notify address: a GET on any other path answers "ok" when the query's sign
 *   is the MD5 of the query before "&sign=" and the product key, else "fail".
 * Run: java stubs/FastAccessStubServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FastAccessStubServer {
	public static final String PRODUCT_KEY = "aaabbbccc";

	private final HttpServer server;
	private final Map<String, String> passwords = new LinkedHashMap<>();

	public FastAccessStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login/register.hl", this::register);
		server.createContext("/login/login.hl", this::login);
		server.createContext("/", this::notifyOrder);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		FastAccessStubServer stub = new FastAccessStubServer(Integer.parseInt(args[0]));
		System.out.println("FastAccess stub server on http://127.0.0.1:" + stub.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String account = form.get("account");
		if (account == null || account.isEmpty() || passwords.containsKey(account)) {
			answer(exchange, refusal("该账号已被注册"));
			return;
		}
		passwords.put(account, form.get("password"));
		answer(exchange, user(account, "注册成功"));
	}

	private synchronized void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String account = form.get("passport");
		if (account == null || !passwords.containsKey(account) || !passwords.get(account).equals(form.get("password"))) {
			answer(exchange, refusal("账号或密码错误"));
			return;
		}
		answer(exchange, user(account, "登录成功"));
	}

	private void notifyOrder(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int at = query == null ? -1 : query.lastIndexOf("&sign=");
		boolean signed = at >= 0 && md5(query.substring(0, at) + PRODUCT_KEY).equals(query.substring(at + "&sign=".length()));
		answer(exchange, signed ? "ok" : "fail");
	}

	private String user(String account, String msg) {
		int userId = new ArrayList<>(passwords.keySet()).indexOf(account) + 1;
		return "{\"code\":0,\"msg\":\"" + msg + "\",\"data\":{\"userId\":\"" + userId + "\",\"nickName\":\""
				+ account.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
	}

	private static String refusal(String msg) {
		return "{\"code\":1,\"msg\":\"" + msg + "\"}";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
