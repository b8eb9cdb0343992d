package com.galvalio.downloader.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

public class UrlUtils {

	// Extensions of addresses that name a web page rather than a file
	private static final List<String> PAGE_EXTENSIONS = Arrays.asList("htm", "html", "xhtml", "shtml", "php", "asp", "aspx", "jsp", "cgi");

	/**
	 * Trims the text and, when addScheme is set, puts http:// in front of an address without a
	 * scheme.
	 */
	public static String normalizeUrl(String url, boolean addScheme) {
		if (url == null) return null;
		url = url.trim();
		if (addScheme && url.length() > 0 && !url.contains("://") && !url.startsWith("about:") && !url.startsWith("javascript:")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * An http or https address with a valid host.
	 */
	public static boolean isWebUrl(String url) {
		// HttpUrl.parse returns null for any scheme other than http or https, and for a missing or
		// bad host.
		return url != null && HttpUrl.parse(url) != null;
	}

	public static String resolveFileName(String url, String contentDisposition, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	/**
	 * True when the address ends in a file name with an extension that is not a web page's.
	 */
	public static boolean isAllowedFileName(String url) {
		if (url == null) return false;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// Lower-casing uses Locale.US, so "PHP" matches on any device locale. An address without
		// an extension is not allowed.
		return !TextUtils.isEmpty(extension) && !PAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
	}

	/**
	 * Drops the scheme and a leading "www.", e.g. "https://www.example.com/a" gives
	 * "example.com/a".
	 */
	public static String stripAllMarkers(String url) {
		if (url == null) return "";
		int schemeEnd = url.indexOf("://");
		// Only the first "://" is removed.
		if (schemeEnd >= 0) url = url.substring(schemeEnd + 3);
		return url.startsWith("www.") ? url.substring(4) : url;
	}

	/**
	 * The host without "www.", or an empty string when there is none.
	 */
	public static String titleFromUrl(String url) {
		// A text without a scheme, such as "example.com", has no host and gives "".
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : stripAllMarkers(host);
	}

	public static String nameFromUrl(String url) {
		return stripAllMarkers(url);
	}

}
