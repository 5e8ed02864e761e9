package com.google.gson.jpush.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValueSkipperTest {

	@Test
	public void pendingNameBecomesValue() {
		String[] names = {"\"carrier\"", "'carrier'", "carrier"};
		int[] values = new int[3];
		for (int n = 0; n < 3; n++) {
			a reader = new a("{" + names[n] + ": 1}");
			assertEquals(1, a.access$2400(reader));
			reader.i = 0;
			new ValueSkipper().a(reader);
			values[n] = reader.i;
		}
		assertEquals("[9, 8, 10]", java.util.Arrays.toString(values));
	}

	@Test
	public void otherTokensFailWithPosition() {
		a reader = new a("[\n  true]");
		a.access$2400(reader);
		reader.i = 0;
		try {
			new ValueSkipper().a(reader);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("BOOLEAN23$[", e.getMessage());
		}
	}
}
