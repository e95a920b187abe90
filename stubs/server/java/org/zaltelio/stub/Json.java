// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A tiny JSON writer for the answers and a tiny reader for the shipped data files. */
public final class Json {

	private Json() {
	}

	/** Already-serialized JSON, written as it is. */
	public static final class Raw {
		final String text;

		public Raw(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** An object from key, value, key, value, ... */
	public static String obj(Object... keyValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (i > 0)
				sb.append(',');
			string(sb, String.valueOf(keyValues[i]));
			sb.append(':');
			value(sb, keyValues[i + 1]);
		}
		return sb.append('}').toString();
	}

	public static String arr(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		value(sb, items);
		return sb.toString();
	}

	private static void value(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Raw) {
			sb.append(((Raw) v).text);
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				value(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				value(sb, o);
			}
			sb.append(']');
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads JSON text into Map (key order kept), List, String, Number (Long or Double), Boolean or null. */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		Object v = r.value();
		r.space();
		if (r.pos != text.length())
			throw new IllegalArgumentException("JSON: trailing text at " + r.pos);
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void space() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("JSON: unexpected text at " + pos);
		}

		Object value() {
			space();
			if (pos >= s.length())
				throw error();
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				space();
				if (s.charAt(pos) == '}') {
					pos++;
					return m;
				}
				while (true) {
					space();
					String k = str();
					space();
					if (s.charAt(pos++) != ':')
						throw error();
					m.put(k, value());
					space();
					char d = s.charAt(pos++);
					if (d == '}')
						return m;
					if (d != ',')
						throw error();
				}
			}
			if (c == '[') {
				pos++;
				List<Object> l = new ArrayList<Object>();
				space();
				if (s.charAt(pos) == ']') {
					pos++;
					return l;
				}
				while (true) {
					l.add(value());
					space();
					char d = s.charAt(pos++);
					if (d == ']')
						return l;
					if (d != ',')
						throw error();
				}
			}
			if (c == '"')
				return str();
			if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			// Looser than JSON: any run of + - digits . e E is taken as a number here, so a
			// leading plus or leading zeros pass. For example "+07" becomes Long 7, where JSON
			// rejects both forms.
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
				pos++;
			String n = s.substring(start, pos);
			if (n.isEmpty())
				throw error();
			if (n.contains(".") || n.contains("e") || n.contains("E"))
				return Double.valueOf(n);
			return Long.valueOf(n);
		}

		String str() {
			if (s.charAt(pos) != '"')
				throw error();
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				// Looser than JSON: after a backslash any other character stands for itself, so \q
				// gives q. JSON accepts only \" \\ \/ and the escapes handled above.
				default:
					sb.append(e);
				}
			}
		}
	}
}
