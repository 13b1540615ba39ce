/*
 * Stands in for the servers of com.soldalio.verificationlibrary, which can't be had: the channel-
 * info collector (CiChannelCollector), the version service (VersionManager) and SMS registration
 * (CiSmsRegisterLibrary). A local HTTP server on 127.0.0.1 under the path the code names
 * ("/lcservice"): it keeps uploaded channel files by their md5 and answers whether one exists,
 * answers the latest published version and its download address, and keeps the phone numbers
 * sent for registration. start() points the library here through CiHttpLibrary.SERVER_PROPERTY.
 */
package com.soldalio.stubs;

import com.soldalio.verificationlibrary.CiHttpLibrary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VerificationServer implements HttpHandler {

	private final HttpServer mServer;
	private final File mStore;
	private final Map<String, String> mPhones = new ConcurrentHashMap<String, String>();
	private volatile String mLatestVersion = null;
	private volatile String mLatestUrl = null;

	private VerificationServer(File store) throws IOException {
		mStore = store;
		mStore.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/lcservice/", this);
		mServer.start();
	}

	/** Starts on a free port, keeping uploaded files in store, and points the library at it. */
	public static VerificationServer start(File store) throws IOException {
		VerificationServer server = new VerificationServer(store);
		System.setProperty(CiHttpLibrary.SERVER_PROPERTY, server.address());
		return server;
	}

	public String address() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The version the version service answers from now on, with its download address. */
	public void publish(String version, String url) {
		mLatestUrl = url;
		mLatestVersion = version;
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/lcservice".length());
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		JSONObject reply;
		try {
			if (path.equals("/v1/chinfo/chkfreq")) {
				reply = checkExists(query);
			} else if (path.equals("/v1/chinfo/uplfreq") && exchange.getRequestMethod().equals("POST")) {
				reply = upload(query, body);
			} else if (path.equals("/v1/version/latest")) {
				reply = latestVersion();
			} else if (path.equals("/v1/sms/reqcode")) {
				reply = requestCode(query);
			} else if (path.equals("/v1/sms/status")) {
				reply = status(query);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			reply = answer("9", e.toString());
		}
		byte[] out = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	// "Upload" is "true" while the server still wants the file with this md5.
	private JSONObject checkExists(Map<String, String> query) throws Exception {
		File file = storedFile(query);
		if (file == null)
			return answer("1", "Bad request");
		return answer("0", "OK").put("Upload", file.exists() ? "false" : "true");
	}

	// The body is the zip; it is kept under the channel info's md5 when its own md5 is md5_zip.
	private JSONObject upload(Map<String, String> query, byte[] body) throws Exception {
		File file = storedFile(query);
		if (file == null || !query.containsKey("md5_zip"))
			return answer("1", "Bad request");
		// Compared as numbers: the app's hex leaves out leading zeros.
		if (!md5(body).equals(new BigInteger(query.get("md5_zip"), 16)))
			return answer("2", "md5_zip does not match the file");
		FileOutputStream out = new FileOutputStream(file);
		out.write(body);
		out.close();
		return answer("0", "OK");
	}

	private JSONObject latestVersion() throws Exception {
		if (mLatestVersion == null)
			return answer("3", "No version published");
		return answer("0", "OK").put("Version", mLatestVersion).put("Url", mLatestUrl);
	}

	// There is no step that confirms the code, so asking for it registers the number.
	private JSONObject requestCode(Map<String, String> query) throws Exception {
		String phone = query.get("phone");
		if (!query.containsKey("oemid") || phone == null || phone.isEmpty())
			return answer("1", "Bad request");
		mPhones.put(query.get("oemid") + "/" + query.get("tuner"), phone);
		return answer("0", "Code sent to " + phone);
	}

	private JSONObject status(Map<String, String> query) throws Exception {
		if (!query.containsKey("oemid"))
			return answer("1", "Bad request");
		String phone = mPhones.get(query.get("oemid") + "/" + query.get("tuner"));
		return answer("0", "OK").put("RegStatus", phone != null ? "0" : "1")
				.put("RegString", phone != null ? "Registered " + phone : "Not registered");
	}

	private File storedFile(Map<String, String> query) {
		String md5 = query.get("md5");
		if (md5 == null || !md5.matches("[0-9A-Za-z]+") || !query.containsKey("std") || !query.containsKey("freq"))
			return null;
		return new File(mStore, md5 + ".zip");
	}

	private static JSONObject answer(String errCode, String errString) {
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("ErrCode", errCode);
		reply.put("ErrString", errString);
		return new JSONObject(reply);
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null)
			return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static BigInteger md5(byte[] data) throws NoSuchAlgorithmException {
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data));
	}
}
