// Stand-in for the game's login server: answers the plug-in's login request on a free loopback port.
package org.cocos2dx.plugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginServer implements HttpHandler {
	public String query;
	private final HttpServer server;

	public LoginServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/login?";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		query = exchange.getRequestURI().getQuery();
		Matcher m = Pattern.compile("sessionid=([^&]+)&uid=([^&]+)&.*serverid=([^&]*)").matcher(query);
		byte[] body = (m.find() ? "dk_" + m.group(2) + "&" + m.group(3) : "0&0").getBytes();
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
