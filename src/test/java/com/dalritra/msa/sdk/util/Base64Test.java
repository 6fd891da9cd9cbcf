/*
 * Checks that Base64 and URLBase64 round-trip bytes, text, plain and compressed serialized
 * objects, and streams, and that each produces its expected output style.
 */
package com.dalritra.msa.sdk.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;

public class Base64Test {
	private static byte[] bytes() {
		byte[] bs = new byte[301];
		for (int i = 0; i < bs.length; i++) {
			// Because 7 shares no factor with 256, the truncated products cover every byte value,
			// negatives included, across the 301 entries.
			bs[i] = (byte) (i * 7);
		}
		return bs;
	}

	private static void assertRoundTrips(Base64 base64) throws Exception {
		byte[] bs = bytes();
		// Reading the bytes as ISO-8859-1 gives one char per byte, so the text mixes Chinese,
		// control and Latin-1 characters.
		String text = "令牌 token " + new String(bytes(), "ISO-8859-1");
		ArrayList<String> list = new ArrayList<String>();
		list.add(text);
		assertArrayEquals(bs, base64.decode(base64.encode(bs)));
		assertEquals(text, base64.decodeString(base64.encodeString(text)));
		assertEquals(list, base64.decodeObject(base64.encodeObject(list)));
		assertEquals(list, base64.decodeCompressObject(base64.encodeCompressObject(list)));
		InputStream in = base64.decodeInputStream(base64.encodeInputStream(new ByteArrayInputStream(bs)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int x = in.read(); x != -1; x = in.read()) {
			out.write(x);
		}
		assertArrayEquals(bs, out.toByteArray());
	}

	@Test
	public void base64RoundTrips() throws Exception {
		Base64 base64 = new Base64();
		// The plain output for 301 bytes is 404 characters long and is expected to contain line
		// breaks.
		assertTrue(base64.encode(bytes()).contains("\n"));
		assertRoundTrips(base64);
	}

	@Test
	public void urlBase64RoundTripsWithUrlSafeText() throws Exception {
		assertRoundTrips(new URLBase64());
		// URL-safe output must contain no plus, slash, padding or line break.
		assertFalse(new URLBase64().encode(bytes()).matches("(?s).*[+/=\r\n].*"));
	}
}
