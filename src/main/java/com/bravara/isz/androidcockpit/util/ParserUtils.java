package com.bravara.isz.androidcockpit.util;

import android.util.Xml;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParserUtils {

	/**
	 * Format of last_update as the tables' default writes it: strftime('%Y-%m-%dT%H:%M:%fZ', 'now',
	 * 'localtime'). Despite the 'Z' the time is local, so it is read in the default time zone.
	 */
	private static final String LAST_UPDATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Namespace processing is on, so getName() gives the local name ("return" for
	 * "ns2:return") and the handlers need not know the prefixes.
	 */
	public static XmlPullParser newPullParser(String xml) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		return parser;
	}

	/**
	 * @return the time in ms since the epoch
	 * @throws IllegalArgumentException if the value is not in the last_update format
	 */
	public static long parseTime(String time) {
		try {
			return new SimpleDateFormat(LAST_UPDATE_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}
}
