package org.cocos2dx.plugin;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Bean <-> XML for the payment messages.
 * <p>
 * Format (both ways): a root element named after the class's simple name
 * with the first letter lower-cased (UpPay -> upPay), holding one child
 * element per non-null, non-static String field, named as the field, with
 * the value as text:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;upPay&gt;&lt;application&gt;UpPay.Req&lt;/application&gt;...&lt;/upPay&gt;
 * </pre>
 * <p>
 * {@code level} in {@link #xmlToObject} says how far below the root the
 * field elements are: 1 = the root's children, 2 = their children, etc.
 */
public class XmlTool {
	private static final String LOG_TAG = "XmlTool";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Fills a new cls instance from the elements at the given level.
	 * Unknown element names are skipped. Returns null on any error.
	 */
	public static Object xmlToObject(String xml, Class<?> cls, int level) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Object obj = cls.newInstance();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == level + 1) {
					Field field = findField(cls, parser.getName());
					if (field != null) {
						field.setAccessible(true);
						field.set(obj, parser.nextText());
					}
				}
				event = parser.next();
			}
			return obj;
		} catch (Exception e) {
			LogE("xmlToObject failed: " + cls, e);
			return null;
		}
	}

	/**
	 * Writes obj in the format above. Returns null on any error.
	 */
	public static String objectToXml(Object obj) {
		try {
			Class<?> cls = obj.getClass();
			String root = cls.getSimpleName();
			root = Character.toLowerCase(root.charAt(0)) + root.substring(1);

			// header written by hand (double quotes); output stream + UTF-8 so
			// that Chinese text is written as is, not as &#...; references
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(XML_HEAD.getBytes("UTF-8"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startTag(null, root);
			Field[] fields = cls.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (!isTextField(field)) {
					continue;
				}
				field.setAccessible(true);
				String value = (String) field.get(obj);
				if (value == null) {
					continue;
				}
				serializer.startTag(null, field.getName());
				serializer.text(value);
				serializer.endTag(null, field.getName());
			}
			serializer.endTag(null, root);
			serializer.flush();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogE("objectToXml failed", e);
			return null;
		}
	}

	private static Field findField(Class<?> cls, String name) {
		Field[] fields = cls.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name) && isTextField(fields[i])) {
				return fields[i];
			}
		}
		return null;
	}

	private static boolean isTextField(Field field) {
		return field.getType() == String.class
				&& !Modifier.isStatic(field.getModifiers())
				&& !field.isSynthetic();
	}
}
