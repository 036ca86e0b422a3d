/*
 * Stand-in for the error-report service (url.errors in selnovik-settings.properties), which
 * cannot be had. A small HTTP server on localhost that takes the form that
 * sb.util.logger.HttpAppender posts (email, name, message, trace, count, version, revision, os),
 * stores each report in its folder as report-<n>.properties and answers "OK".
 *
 *     java com.selnovik.standin.ErrorReportReceiver <port> <folder>     (the settings use port 18732)
 */
package com.selnovik.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ErrorReportReceiver implements HttpHandler
{
    private final HttpServer server;
    private final File folder;
    private int count;

    public ErrorReportReceiver(int port, File folder) throws IOException
    {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("usage: ErrorReportReceiver <port> <folder>");
            System.exit(2);
        }
        ErrorReportReceiver receiver = new ErrorReportReceiver(Integer.parseInt(args[0]), new File(args[1]));
        receiver.start();
        System.out.println("error-report receiver: http://localhost:" + receiver.getPort() + "/ stores reports in "
                + receiver.folder.getAbsolutePath());
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1)
        {
            body.write(buffer, 0, len);
        }
        Properties report = new Properties();
        for (String pair : new String(body.toByteArray(), "ISO-8859-1").split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                report.setProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        File file;
        synchronized (this)
        {
            do
            {
                count++;
                file = new File(folder, "report-" + count + ".properties");
            }
            while (file.exists());
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try
        {
            report.store(writer, "error report from " + exchange.getRemoteAddress().getAddress().getHostAddress()
                    + " received " + new Date());
        }
        finally
        {
            writer.close();
        }
        System.out.println("stored " + file);

        byte[] reply = "OK\n".getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
