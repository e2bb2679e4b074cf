// Starts the stand-ins for the weather service and the booking service behind one port on
// 127.0.0.1 and points the JVM's HTTP proxy at it, so that the app's unchanged URLs reach both.
package com.wellatix.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StandIns
{
	public static int start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/GuideService/", WeatherService::handle);
		server.createContext("/", new BookingService()::handle);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}
}
