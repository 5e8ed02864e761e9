/*
 * Stand-in for a part of the JSON reader that the push SDK (JPush) bundles: the hook that turns a
 * pending name of a reader into a value, which ValueSkipper implements.
 */
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.a;

public abstract class u {

	public abstract void a(a reader);
}
