package com.util;

import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads each itemTag element of an XML stream into a new clazz, setting fields[i] from the text of
 * child element elements[i]. A missing or broken stream gives what was read so far.
 */
public class XmlUtil {
	public static <T> List<T> parse(InputStream is, Class<T> clazz, List<String> fields, List<String> elements,
			String itemTag) {
		List<T> list = new ArrayList<T>();
		if (is == null)
			return list;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			T item = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals(itemTag)) {
					item = clazz.newInstance();
					list.add(item);
				} else if (item != null && elements.contains(name)) {
					Field f = clazz.getDeclaredField(fields.get(elements.indexOf(name)));
					f.setAccessible(true);
					f.set(item, parser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
