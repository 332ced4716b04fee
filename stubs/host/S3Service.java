// Stands in for the Amazon S3 service, which can't be had here: an HTTP server on this machine that
// keeps each object as the file <root>/<bucket>/<key>, <root> being the folder named by the system
// property s3.root, by default the folder "s3" under java.io.tmpdir. A PUT stores the body and
// answers its MD5 as the ETag, as S3 does; a DELETE removes the file, a key that is not there being
// no error. start() has this JVM's https requests to s3.amazonaws.com and its buckets' hosts go to it.
package host;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class S3Service {

	static final String S3_HOST = "s3.amazonaws.com";

	/** Starts the server and routes S3's requests to it, once in this JVM. */
	public static synchronized void start() throws IOException {
		if (System.getProperty("s3.port") != null) {
			return;
		}
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					handle(socket);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "S3Service");
		accept.setDaemon(true);
		accept.start();
		int port = server.getLocalPort();
		System.setProperty("s3.port", String.valueOf(port));
		// Keeps the JVM's own https handler for the requests that are not S3's.
		URL https = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				String host = url.getHost();
				if (host.equals(S3_HOST)) {
					return new URL("http", "localhost", port, url.getFile()).openConnection();
				}
				if (host.endsWith("." + S3_HOST)) {
					String bucket = host.substring(0, host.length() - S3_HOST.length() - 1);
					return new URL("http", "localhost", port, "/" + bucket + url.getFile()).openConnection();
				}
				return new URL(https, url.toExternalForm()).openConnection();
			}
		});
	}

	/** Serves one request for the path /<bucket>/<key>, then closes the connection. */
	static void handle(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String[] request = readLine(in).split(" ");
		int length = 0;
		for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
			}
		}
		byte[] content = new byte[length];
		in.readFully(content);

		String root = System.getProperty("s3.root", new File(System.getProperty("java.io.tmpdir"), "s3").getPath());
		File object = new File(root, URI.create(request[1]).getPath());
		String status;
		String etag = "";
		try {
			if ("PUT".equals(request[0])) {
				object.getParentFile().mkdirs();
				Files.write(object.toPath(), content);
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
					hex.append(String.format("%02x", b));
				}
				status = "200 OK";
				etag = "ETag: \"" + hex + "\"\r\n";
			} else if ("DELETE".equals(request[0])) {
				Files.deleteIfExists(object.toPath());
				status = "204 No Content";
			} else {
				status = "405 Method Not Allowed";
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			status = "500 Internal Server Error";
		}
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\n" + etag + "Content-Length: 0\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** A request or header line, without its line end. */
	static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

}
