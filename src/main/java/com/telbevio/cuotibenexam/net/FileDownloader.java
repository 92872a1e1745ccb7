package com.telbevio.cuotibenexam.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到本地: download 打开连接, 之后每次 nextProgress 写一段并返回已下载的字节数, 完成时返回 -1
 */
public class FileDownloader {

	private InputStream in;
	private OutputStream out;
	private long done;
	private final byte[] buffer = new byte[8192];

	public void download(String url, String localPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		File file = new File(localPath);
		file.getParentFile().mkdirs();
		in = conn.getInputStream();
		out = new FileOutputStream(file);
	}

	public long nextProgress() throws IOException {
		int n = in.read(buffer);
		if (n < 0) {
			in.close();
			out.close();
			return -1;
		}
		out.write(buffer, 0, n);
		done += n;
		return done;
	}
}
