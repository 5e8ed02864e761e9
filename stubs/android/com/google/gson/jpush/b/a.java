/*
 * Stand-in for the streaming JSON reader that the push SDK (JPush) bundles, with the members that
 * ValueSkipper uses: the pending peek code i, the peek itself, and the token, line, column and
 * path that its message names. Peeking past an opening bracket enters it.
 */
package com.google.gson.jpush.b;

public class a {

	private static final String[] TOKENS = {"", "BEGIN_OBJECT", "END_OBJECT", "BEGIN_ARRAY", "END_ARRAY",
			"BOOLEAN", "BOOLEAN", "NULL", "STRING", "STRING", "STRING", "", "NAME", "NAME", "NAME", "NUMBER",
			"NUMBER", "END_DOCUMENT"};

	private final String in;
	private int pos;
	private int line = 1;
	private int lineStart;
	// The open brackets, outermost first
	private final StringBuilder stack = new StringBuilder();

	/** The pending peek code, 0 when none. */
	protected int i;

	public a(String json) {
		in = json;
	}

	private int doPeek() {
		for (; pos < in.length() && " \t\r\n,:".indexOf(in.charAt(pos)) >= 0; pos++) {
			if (in.charAt(pos) == '\n') {
				line++;
				lineStart = pos + 1;
			}
		}
		if (pos == in.length())
			return i = 17;
		char c = in.charAt(pos);
		// A name stands in an object where the last separator was not a colon
		int before = pos - 1;
		while (before >= 0 && " \t\r\n".indexOf(in.charAt(before)) >= 0)
			before--;
		boolean isName = stack.length() > 0 && stack.charAt(stack.length() - 1) == '{'
				&& (in.charAt(before) == '{' || in.charAt(before) == ',');
		if (c == '{' || c == '[') {
			stack.append(c);
			pos++;
			return i = c == '{' ? 1 : 3;
		}
		if (c == '}' || c == ']') {
			stack.setLength(stack.length() - 1);
			pos++;
			return i = c == '}' ? 2 : 4;
		}
		if (c == '"' || c == '\'')
			return i = (c == '"' ? 9 : 8) + (isName ? 4 : 0);
		if (isName)
			return i = 14;
		if (in.startsWith("true", pos))
			return i = 5;
		if (in.startsWith("false", pos))
			return i = 6;
		if (in.startsWith("null", pos))
			return i = 7;
		// Numbers always get code 16; Gson's reader gives 15 to numbers that fit a long.
		return i = (c == '-' || Character.isDigit(c)) ? 16 : 10;
	}

	public static int access$2400(a reader) {
		return reader.doPeek();
	}

	/** Line of the next token. */
	public static int access$2500(a reader) {
		return reader.line;
	}

	/** The next token's kind. */
	public String f() {
		return TOKENS[i != 0 ? i : doPeek()];
	}

	/** Column of the next token. */
	public int u() {
		return pos - lineStart + 1;
	}

	/** The open brackets, outermost first. */
	public String q() {
		// Unlike Gson's JsonReader path, which names each level as .name or [index], this gives
		// only the raw bracket characters.
		return "$" + stack;
	}
}
