package mediaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the photo server (media.example) and the video thumbnail server (i.ytimg.com),
 * which are not reachable here: a static file server on port 80 of this machine that serves the
 * files under stubs/media by their path. stubs/hosts points both host names here.
 */
public final class MediaServer {

	private static final Path ROOT = Paths.get("stubs", "media").toAbsolutePath().normalize();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				// On the JVM an image/* type makes URL.getContent() return an image producer, not
				// the stream the app reads.
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
