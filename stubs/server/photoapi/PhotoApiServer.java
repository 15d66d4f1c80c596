/*
 * Stand-in for the photo API that InstaClient calls, which can't be had here. It serves the image
 * files of a folder, as they are at each request:
 *   GET /v1/media/popular?client_id=...  {"data":[...]}, one entry per image file: its id, its link
 *                                        and its thumbnail, low_resolution and standard_resolution
 *   GET /media/<size>_<file>             that image scaled to the size's width, as PNG
 *   GET /p/<file>                        the image file itself (the photo's link)
 * Start: java stubs/server/photoapi/PhotoApiServer.java PORT FOLDER
 */
package photoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class PhotoApiServer {
	private static final String[] SIZES = { "thumbnail", "low_resolution", "standard_resolution" };
	private static final int[] WIDTHS = { 150, 306, 612 };
	private static final List<String> SUFFIXES = Arrays.asList(ImageIO.getReaderFileSuffixes());

	private final File folder;
	private final HttpServer server;

	public PhotoApiServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/media/popular", this::popular);
		server.createContext("/media/", this::image);
		server.createContext("/p/", this::image);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PhotoApiServer server = new PhotoApiServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("photo API stand-in on http://localhost:" + server.getPort() + " serving "
				+ args[1]);
	}

	private void popular(HttpExchange exchange) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder json = new StringBuilder("{\"data\":[");
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
				if (!file.isFile() || !name.contains(".") || !SUFFIXES.contains(suffix)) {
					continue;
				}
				if (json.charAt(json.length() - 1) == '}') {
					json.append(',');
				}
				// Each entry holds only id, link and image URLs, and the id is the file name. The
				// real popular list's media objects also carry fields such as type, user and
				// caption, and a width and height beside each URL.
				json.append("{\"id\":").append(quote(name))
						.append(",\"link\":").append(quote(base + path("/p/" + name)))
						.append(",\"images\":{");
				for (int i = 0; i < SIZES.length; i++) {
					json.append(i > 0 ? "," : "").append(quote(SIZES[i])).append(":{\"url\":")
							.append(quote(base + path("/media/" + SIZES[i] + "_" + name))).append('}');
				}
				json.append("}}");
			}
		}
		json.append("]}");
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Serves /p/<file> as it is, and /media/<size>_<file> scaled to that size's width. */
	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.indexOf('/', 1) + 1);
		int width = 0;
		if (path.startsWith("/media/")) {
			width = -1;
			for (int i = 0; i < SIZES.length; i++) {
				if (name.startsWith(SIZES[i] + "_")) {
					width = WIDTHS[i];
					name = name.substring(SIZES[i].length() + 1);
					break;
				}
			}
		}
		File file = new File(folder, name);
		if (width < 0 || name.contains("/") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (width == 0) {
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			return;
		}
		BufferedImage source = ImageIO.read(file);
		if (source == null) {
			send(exchange, 404, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Height keeps the file's aspect ratio, so 800x600 at 612 wide gives 612x459. The real
		// thumbnail and standard sizes are square, 150x150 and 612x612.
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static String path(String path) {
		try {
			return new URI(null, null, path, null).getRawPath();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
