/*
 * Stand-in for the push SDK's (JPush) bundled JSON tree reader. Here it reads text like its base
 * class; o() turns the pending name into a value.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.b.a;

public class h extends a {

	public h(String json) {
		super(json);
	}

	public void o() {
		int peeked = i != 0 ? i : access$2400(this);
		if (peeked < 12 || peeked > 14)
			throw new IllegalStateException("Expected a name but was " + f());
		i = peeked - 4;
	}
}
