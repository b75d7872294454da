// Stand-in for the DRM licence server: HTTP on 127.0.0.1 at an ephemeral port. It refuses every
// licence request (403) and keeps the X-AxDRM-Message header of each.
package drm;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer implements AutoCloseable {
  private final HttpServer server;
  private final List<String> tokens = new CopyOnWriteArrayList<>();

  public LicenceServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      tokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("X-AxDRM-Message")));
      exchange.getRequestBody().readAllBytes();
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    server.start();
  }

  public String getUrl() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/licence";
  }

  /** The X-AxDRM-Message of every request received, in order. */
  public List<String> getTokens() {
    return tokens;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
