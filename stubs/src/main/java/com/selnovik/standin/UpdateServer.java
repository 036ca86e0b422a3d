/*
 * Stand-in for the Selnovik update server (url.updates in selnovik-settings.properties), which
 * cannot be had. A small HTTP server on localhost that answers the text protocol of
 * sb.util.updates.UpdateSoftwareThread: request_update, start, next and cancel, with uptodate,
 * error, confirm=..., file=... and completed ... remove_files. It keeps one session per client
 * (the client sends no id, so a client is its address).
 *
 *     java com.selnovik.standin.UpdateServer <port> <folder>     (the settings use port 18731)
 *
 * The folder holds the update:
 *   versioning.properties  the version offered: version=2.1-<build>, date=<yyyy-MM-dd'T'HH:mm:ssZ>,
 *                          description=<text>; a client whose build is not lower is up to date
 *   remove_files.txt       (optional) paths, relative to the install folder, that the update removes
 *   <part>/...             the files of each part, under their path in the install folder; the part
 *                          is the first folder of the path (lib, help, languages, fonts, database)
 * Jars go out gzip'd Pack200, as the client expects: a jar that is not packed yet is packed when
 * the server starts (that needs commons-compress and asm on the class path).
 */
package com.selnovik.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.java.util.jar.Pack200;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer implements HttpHandler
{
    public static final String VERSIONING = "versioning.properties";
    public static final String REMOVE_FILES = "remove_files.txt";
    private static final String CHARSET = "ISO-8859-1";

    private final HttpServer server;

    private String version;
    private int build;
    private String date;
    private String description;
    private final List<String> removeFiles = new ArrayList<String>();
    /** path in the install folder -> bytes sent, sorted by path */
    private final Map<String, byte[]> files = new TreeMap<String, byte[]>();
    /** client address -> files still to send (null until the client starts) */
    private final Map<String, LinkedList<String>> sessions = new HashMap<String, LinkedList<String>>();

    public UpdateServer(int port, File folder) throws IOException
    {
        load(folder);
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
            System.err.println("usage: UpdateServer <port> <folder>");
            System.exit(2);
        }
        UpdateServer updateServer = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        updateServer.start();
        System.out.println("update server: http://localhost:" + updateServer.getPort() + "/ offers "
                + updateServer.version + " with " + updateServer.files.keySet());
    }

    private void load(File folder) throws IOException
    {
        Properties versioning = new Properties();
        InputStream in = new FileInputStream(new File(folder, VERSIONING));
        try
        {
            versioning.load(in);
        }
        finally
        {
            in.close();
        }
        version = versioning.getProperty("version");
        date = versioning.getProperty("date");
        description = versioning.getProperty("description", "");
        if (version == null || date == null || version.indexOf('-') < 0)
        {
            throw new IOException(VERSIONING + " needs version=<major>-<build> and date=");
        }
        build = Integer.parseInt(version.substring(version.indexOf('-') + 1));

        File remove = new File(folder, REMOVE_FILES);
        if (remove.exists())
        {
            for (String line : new String(read(remove), "UTF-8").split("\r?\n"))
            {
                if (line.trim().length() > 0)
                {
                    removeFiles.add(line.trim());
                }
            }
        }
        File[] parts = folder.listFiles();
        if (parts != null)
        {
            for (File part : parts)
            {
                if (part.isDirectory())
                {
                    addFiles(part, part.getName());
                }
            }
        }
    }

    private void addFiles(File dir, String path) throws IOException
    {
        File[] children = dir.listFiles();
        if (children == null)
        {
            return;
        }
        for (File child : children)
        {
            String childPath = path + "/" + child.getName();
            if (child.isDirectory())
            {
                addFiles(child, childPath);
            }
            else
            {
                byte[] data = read(child);
                if (child.getName().endsWith(".jar") && !isGzip(data))
                {
                    data = pack(child);
                }
                files.put(childPath, data);
            }
        }
    }

    private static boolean isGzip(byte[] data)
    {
        return data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    private static byte[] pack(File jar) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        JarFile jarFile = new JarFile(jar);
        try
        {
            Pack200.newPacker().pack(jarFile, out);
        }
        catch (LinkageError e)
        {
            throw new IOException("cannot pack " + jar + " (is asm on the class path?)", e);
        }
        finally
        {
            jarFile.close();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] read(File file) throws IOException
    {
        return read(new FileInputStream(file));
    }

    /** reads the stream to its end and closes it */
    private static byte[] read(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        String body = new String(read(exchange.getRequestBody()), CHARSET);
        Map<String, String> form = parse(body);
        String command = form.get("do");
        System.out.println(client + ": " + command + (form.containsKey("filter") ? " " + form.get("filter") : ""));

        byte[] reply;
        synchronized (sessions)
        {
            if ("request_update".equals(command))
            {
                reply = requestUpdate(client, form);
            }
            else if ("start".equals(command))
            {
                reply = start(client, form.get("filter"));
            }
            else if ("next".equals(command))
            {
                reply = next(client);
            }
            else if ("cancel".equals(command))
            {
                sessions.remove(client);
                reply = text("canceled\n");
            }
            else
            {
                reply = text("error\nUnknown request\n" + body + "\n");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + CHARSET);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] requestUpdate(String client, Map<String, String> form)
    {
        sessions.remove(client);
        int clientBuild = -1;
        String versions = form.get("versions");
        if (versions != null)
        {
            for (String line : versions.split("\n"))
            {
                String decoded = decode(line);
                if (decoded.startsWith("version=") && decoded.indexOf('-') >= 0)
                {
                    clientBuild = Integer.parseInt(decoded.substring(decoded.indexOf('-') + 1).trim());
                }
            }
        }
        Map<String, Long> parts = partSizes(form.get("filter"));
        if (clientBuild >= build || parts.isEmpty())
        {
            return text("uptodate\n");
        }
        long total = 0;
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Long> part : parts.entrySet())
        {
            total += part.getValue().longValue();
            if (list.length() > 0)
            {
                list.append('|');
            }
            list.append(part.getKey()).append(':').append(part.getValue());
        }
        sessions.put(client, null);
        return text("confirm=" + total + ";" + version + ";" + list + "\n");
    }

    private byte[] start(String client, String filter)
    {
        if (!sessions.containsKey(client))
        {
            return text("error\nNo update was requested\n");
        }
        LinkedList<String> queue = new LinkedList<String>();
        for (String path : files.keySet())
        {
            if (partSizes(filter).containsKey(partOf(path)))
            {
                queue.add(path);
            }
        }
        sessions.put(client, queue);
        return next(client);
    }

    private byte[] next(String client)
    {
        LinkedList<String> queue = sessions.get(client);
        if (queue == null)
        {
            return text("error\nNo update is running\n");
        }
        if (!queue.isEmpty())
        {
            String path = queue.removeFirst();
            byte[] head = text("file=" + path + "\n");
            byte[] data = files.get(path);
            byte[] reply = new byte[head.length + data.length];
            System.arraycopy(head, 0, reply, 0, head.length);
            System.arraycopy(data, 0, reply, head.length, data.length);
            return reply;
        }
        sessions.remove(client);
        StringBuilder completed = new StringBuilder("completed\n");
        completed.append("version=").append(version).append('\n');
        completed.append("date=").append(date).append('\n');
        completed.append("description=").append(description).append('\n');
        completed.append("remove_files\n");
        for (String path : removeFiles)
        {
            completed.append(path).append('\n');
        }
        return text(completed.toString());
    }

    /** the parts of the filter that the update has, with the bytes each sends */
    private Map<String, Long> partSizes(String filter)
    {
        List<String> wanted = new ArrayList<String>();
        if (filter != null)
        {
            for (String part : filter.split(";"))
            {
                wanted.add(part.trim());
            }
        }
        Map<String, Long> result = new TreeMap<String, Long>();
        for (Map.Entry<String, byte[]> file : files.entrySet())
        {
            String part = partOf(file.getKey());
            if (wanted.contains(part))
            {
                Long size = result.get(part);
                result.put(part, Long.valueOf((size == null ? 0 : size.longValue()) + file.getValue().length));
            }
        }
        return result;
    }

    private static String partOf(String path)
    {
        return path.substring(0, path.indexOf('/'));
    }

    private static Map<String, String> parse(String body)
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                // the versions are URL-encoded line by line, with plain line breaks between
                form.put(key, key.equals("versions") ? value : decode(value));
            }
        }
        return form;
    }

    private static String decode(String value)
    {
        try
        {
            return URLDecoder.decode(value, "UTF-8");
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] text(String text)
    {
        try
        {
            return text.getBytes(CHARSET);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
