/*
 * Checks YhJsonHelper's fallbacks: text that fails to parse keeps the last good object, and
 * missing or mistyped keys give "", 0, false or null.
 */
package com.lansalix.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class YhJsonHelperTest {

	@Test
	public void missingOrMistypedValuesGiveDefaultsAndBadJsonKeepsThePrevious() {
		YhJsonHelper js = new YhJsonHelper();
		js.ParseFromString("{\"code\":0,\"name\":\"a\",\"data\":\"x\"}");
		js.ParseFromString("{broken");
		assertEquals("a", js.GetString("name"));
		assertEquals("", js.GetString("missing"));
		assertEquals(0, js.GetInt("name"));
		assertFalse(js.GetBoolean("missing"));
		assertNull(js.GetJSONArray("data"));
		// Reading a key inside "data", which holds a string rather than an object, gives "".
		assertEquals("", js.GetString("data", "id"));
	}
}
