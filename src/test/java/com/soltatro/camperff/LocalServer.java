package com.soltatro.camperff;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Serves fixed bodies over HTTP on 127.0.0.1 for the tests: path to content type and bytes. */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    /** User-Agent header of the latest request. */
    public volatile String userAgent;
    /** When set, requests wait until it is counted down. */
    public volatile CountDownLatch gate;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            try {
                if (gate != null) gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Object[] file = files.get(exchange.getRequestURI().getPath());
            byte[] body = file == null ? new byte[0] : (byte[]) file[1];
            if (file != null) exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(file == null ? 404 : 200, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();
    }

    public String put(String path, String type, byte[] body) {
        files.put(path, new Object[]{type, body});
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
