// Stand-in for the game's own web servers (resource files and whatever else the game fetches):
// a plain HTTP file server over one folder. GET and HEAD, Content-Length, and "Range: bytes=N-"
// or "bytes=N-M" answered with 206 and Content-Range. Drop files into the folder to serve them.
package com.nordanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer implements HttpHandler {
	/** The base URL the properties name for the game's servers. */
	public static final String DEFAULT_BASE_URL = "http://localhost:8765/";
	public static final int DEFAULT_PORT = 8765;

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File m_folder;
	private final HttpServer m_server;
	private final ExecutorService m_executor = Executors.newCachedThreadPool();
	private final Object m_stallLock = new Object();
	private long m_stallAfter = -1;

	/**
	 * Serves folder on 127.0.0.1 at port, or at a free port if port is 0.
	 */
	public FileServer(File folder, int port) throws IOException {
		m_folder = folder.getCanonicalFile();
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this);
		m_server.setExecutor(m_executor);
		m_server.start();
	}

	public File getFolder() {
		return m_folder;
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	/** url with DEFAULT_BASE_URL replaced by this server's base URL. */
	public String rebase(String url) {
		return url.startsWith(DEFAULT_BASE_URL) ? getBaseUrl() + url.substring(DEFAULT_BASE_URL.length()) : url;
	}

	/** Points every URL value in properties (e.g. the game's properties table) at this server. */
	public void rebase(Map properties) {
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof String) {
				entry.setValue(rebase((String) entry.getValue()));
			}
		}
	}

	/**
	 * From now on each answer sends at most bytes bytes of its body, then waits for release().
	 * A negative value stops stalling.
	 */
	public void stallAfter(long bytes) {
		synchronized (m_stallLock) {
			m_stallAfter = bytes;
			m_stallLock.notifyAll();
		}
	}

	public void release() {
		stallAfter(-1);
	}

	public void stop() {
		release();
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(m_folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean inside = file.getPath().startsWith(m_folder.getPath() + File.separator);
			if (!inside || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length();
			long from = 0;
			long to = length - 1;
			int status = 200;
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher m = range != null ? RANGE.matcher(range.trim()) : null;
			if (m != null && m.matches()) {
				from = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0) {
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
				if (from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			exchange.getResponseHeaders().set("Content-Type", type != null ? type : file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			long count = to - from + 1;
			if (exchange.getRequestMethod().equals("HEAD")) {
				exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
				exchange.sendResponseHeaders(status, -1);
				return;
			}
			exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
			send(file, from, count, exchange.getResponseBody());
		} finally {
			exchange.close();
		}
	}

	private void send(File file, long from, long count, OutputStream out) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(from);
			byte[] buf = new byte[16 * 1024];
			long sent = 0;
			while (sent < count) {
				int n = (int) Math.min(buf.length, count - sent);
				synchronized (m_stallLock) {
					if (m_stallAfter >= 0) {
						n = (int) Math.min(n, m_stallAfter - sent);
						if (n <= 0) {
							out.flush();
							try {
								m_stallLock.wait();
							} catch (InterruptedException e) {
								return;
							}
							continue;
						}
					}
				}
				n = in.read(buf, 0, n);
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				sent += n;
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Start command: FileServer FOLDER [PORT] (default port 8765).
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: FileServer FOLDER [PORT]");
			System.exit(2);
		}
		FileServer server = new FileServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		System.out.println("Serving " + server.getFolder() + " at " + server.getBaseUrl());
	}
}
