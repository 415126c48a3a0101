/*
 * Collects text fields and file fields for a multipart/form-data request in two insertion-ordered
 * maps, so fields keep the order they were put in. Any object is stored as its String.valueOf
 * text. A later put with the same key replaces the earlier value in its map. File fields are
 * checked for existence when added and carry a content type and the file name to send.
 */
package com.lorlenor.android.owner.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 请求参数: 文本字段和文件字段
 */
public class RequestParams {

	final Map<String, String> strings = new LinkedHashMap<String, String>();
	final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, Object value) {
		// String.valueOf turns a null object into the text "null" rather than failing.
		put(key, String.valueOf(value));
	}

	public void put(String key, File file) throws FileNotFoundException {
		put(key, file, "application/octet-stream", file.getName());
	}

	/**
	 * Throws before storing when the file is missing, so the files map only holds files that
	 * existed when they were added.
	 */
	public void put(String key, File file, String contentType, String customFileName) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, new FilePart(file, contentType, customFileName));
	}

	static class FilePart {
		final File file;
		final String contentType;
		final String fileName;

		FilePart(File file, String contentType, String fileName) {
			this.file = file;
			this.contentType = contentType;
			this.fileName = fileName;
		}
	}
}
