/*
 * Stand-in for the game's patch server (a game's server is not rebuilt here): a plain HTTP server
 * on 127.0.0.1 and a free port that serves one folder (stubs/server/files, or a copy of it):
 *   /au/real/ver/eoc_ver.txt  the version JSON (AU / AOS / REAL), whose PATCH_URL is this server's /down;
 *   /down/EocFileList.txt      one line per file of the folder: "name /www/... size yyyyMMddHHmmss";
 *   /down/<path>               that file (the app sends a doubled separator, /down//www/...).
 * A run points the app at it with -Deoc.verUrl=<versionUrl()>.
 */
package patchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatchServer {
	public static final String VERSION_PATH = "/au/real/ver/eoc_ver.txt";
	/** The app version this server's files are made for. */
	public static final String APP_VER = "1.0";

	private final File root;
	private final HttpServer server;

	public PatchServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public String versionUrl() {
		return url(VERSION_PATH);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals(VERSION_PATH)) {
			body = versionJson().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/down/")) {
			String name = path.substring("/down".length()).replaceAll("/+", "/");
			if (name.equals("/EocFileList.txt")) {
				body = fileList().getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(root, name).getCanonicalFile();
				if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator))
					body = Files.readAllBytes(file.toPath());
			}
		}
		int status = body == null ? 404 : 200;
		if (body == null)
			body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String versionJson() {
		String webVer = stamp(newest(root)).substring(0, 8);
		return "{\"AU\":{\"AOS\":{\"REAL\":{\"APP_VER\":\"" + APP_VER + "\",\"WEB_VER\":\"" + webVer
				+ "\",\"SER_VER\":\"" + webVer + "\",\"PATCH_URL\":\"" + url("/down") + "\"}}}}";
	}

	private String fileList() {
		StringBuilder list = new StringBuilder();
		listFiles(root, list);
		return list.toString();
	}

	private void listFiles(File dir, StringBuilder list) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				listFiles(file, list);
			} else {
				String path = file.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
				list.append(file.getName()).append(' ').append(path).append(' ').append(file.length())
						.append(' ').append(stamp(file.lastModified())).append('\n');
			}
		}
	}

	private static long newest(File file) {
		long newest = file.lastModified();
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				newest = Math.max(newest, newest(child));
		return newest;
	}

	private static String stamp(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
	}
}
