/*
 * Stand-in for the Selnovik vendor's key server (url.keys in selnovik-settings.properties),
 * which no longer exists. com.selnovik.key.KeysUpdater posts "password", "login" and, to update
 * a key chain, "keys" to it and reads one key signature per line, or a line "ERROR <reason>".
 * No vendor signing key exists, so no registration or trial key can be issued: this stand-in
 * answers every request with such an ERROR line. It listens on the loopback address only.
 *
 * Start: java com.selnovik.standin.KeyServerStandIn <port>   (the settings use port 18733)
 */
package com.selnovik.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class KeyServerStandIn
{
    /** The reply KeysUpdater shows as an error: "ERROR" and the reason. */
    public static final String REFUSAL =
        "ERROR No keys can be issued: the Selnovik key server no longer exists and no vendor key is available.\n";

    private final HttpServer server;

    public KeyServerStandIn(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                refuse(exchange);
            }
        });
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** @return the port the server listens on */
    public int getPort()
    {
        return server.getAddress().getPort();
    }

    private static void refuse(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1)
        {
            // the request is read and ignored
        }
        in.close();
        byte[] reply = REFUSAL.getBytes("US-ASCII");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=US-ASCII");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 1)
        {
            System.err.println("usage: java com.selnovik.standin.KeyServerStandIn <port>");
            System.exit(2);
        }
        KeyServerStandIn standIn = new KeyServerStandIn(Integer.parseInt(args[0]));
        standIn.start();
        System.out.println("Key server stand-in refusing every request on localhost:" + standIn.getPort());
    }
}
