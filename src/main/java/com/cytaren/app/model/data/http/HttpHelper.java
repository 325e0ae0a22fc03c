/*
 * Blocking HTTP helpers that each open an HttpURLConnection, send a GET or a multipart POST, and
 * read the whole response body into one string. All four methods are static synchronized, so they
 * share the class lock and only one request runs at a time. The token-aware methods read
 * CurrentUser.currentUser, set by MusicDbHelper.saveUser and updateUser, and add a Bearer
 * Authorization header only when a user is present. Every exception is printed and swallowed, so
 * callers get an empty string or empty map, or for the string methods whatever lines arrived
 * before a failure.
 */
package com.cytaren.app.model.data.http;

import com.cytaren.app.model.constants.CurrentUser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpHelper {
	public static synchronized String fetchText(String path) {
		String result = "";
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.connect();
			InputStream inStream = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
			String line;
			// readLine drops line terminators, so a multi-line body comes back with its lines
			// joined without separators.
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
			inStream.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized String uploadFile(String token, String path, File file) {
		String result = "";
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			con.setRequestProperty("Authorization", "Bearer " + token);
			// The boundary declared in Content-Type; each delimiter in the body is "--" followed
			// by this value.
			String BOUNDARY = "---------" + "7d4a6d158c9";
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// 定义最后数据分隔线
			byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
			StringBuilder partHeader = new StringBuilder();
			// The eleven leading dashes equal "--" plus BOUNDARY's nine dashes, so this line opens
			// the single part named "file".
			partHeader.append("-----------" + "7d4a6d158c9\r\n" + "Content-Disposition: form-data;" + "name=\"" + "file"
					+ "\"" + ";filename=\"" + file.getName() + "\"\r\n" + "Content-Type:" + "application/octet-stream"
					+ "\r\n\r\n");
			ds.write(partHeader.toString().getBytes());
			// 写入文件内容
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			int len = 0;
			// The file is copied into the request body in 1 MiB chunks.
			byte[] buffer = new byte[1024 * 1024];
			try {
				while ((len = dis.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
			} finally {
				dis.close();
			}
			// endData starts with the CRLF that ends the file data
			ds.write(endData);
			ds.flush();
			ds.close();
			
			// Reading the response after closing the output stream completes the request; for a
			// 4xx or 5xx status getInputStream throws, so the caller gets an empty string.
			InputStream inStream = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
			String line;
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
			inStream.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized String fetchTextWithToken(String path) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Without a current user the request goes out with no Authorization header.
		if (CurrentUser.currentUser != null) {
			headers.put("Authorization", "Bearer " + CurrentUser.currentUser.token);
		}
		
		String result = "";
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}
			con.connect();
			InputStream inStream = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
			String line;
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
			inStream.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized HashMap fetchTokenAndBody(String path) {
		// Entries are added only after the body is read and the header is parsed; any failure
		// before that leaves the map empty.
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<String, String> headers = new HashMap<String, String>();
		if (CurrentUser.currentUser != null) {
			headers.put("Authorization", "Bearer " + CurrentUser.currentUser.token);
		}
		
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}
			con.connect();
			InputStream inStream = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
			String body = "";
			String line;
			while ((line = br.readLine()) != null) {
				body += line;
			}
			br.close();
			inStream.close();
			con.disconnect();
			
			// Drops the first seven characters, the length of "Bearer "; e.g. "Bearer abc" yields
			// "abc". A missing header makes getHeaderField return null, and the resulting
			// exception leaves the map empty.
			String token = con.getHeaderField("Authorization").substring(7);
			result.put("token", token);
			result.put("entity", body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
