/*
 * Test HTTP server on the loopback address that serves files from the /dash classpath folder and
 * answers 404 for names it lacks, sleeping delayMs before each response. url builds addresses for
 * it, and close stops it.
 */
package com.lorrevio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Serves the test DASH content over HTTP on the loopback address, each response after a delay.
 */
public class ContentServer implements AutoCloseable {
  private final HttpServer server;

  public ContentServer(long delayMs) throws IOException {
    // Port 0 lets the system pick a free port, and url reads the actual port back.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      try (InputStream file = ContentServer.class.getResourceAsStream("/dash" + exchange.getRequestURI().getPath())) {
        // The delay comes before the null check, so 404 answers are slowed as well.
        Thread.sleep(delayMs);
        if (file == null) {
          exchange.sendResponseHeaders(404, -1);
        } else {
          byte[] body = file.readAllBytes();
          exchange.sendResponseHeaders(200, body.length);
          try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
          }
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.close();
    });
    server.start();
  }

  public String url(String name) {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + name;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
