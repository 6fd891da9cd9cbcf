/*
 * Exercises MsaUtil's ak/sk store, token signing and login lookup against the settings file at
 * MsaUtil.path. Each test starts from a fresh copy of the bundled msa.properties, so registrations
 * never carry over between tests. Secrets must be stored encrypted and returned decrypted.
 */
package com.dalritra.msa.sdk.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import net.sf.json.JSONArray;

import org.junit.Before;
import org.junit.Test;

import com.dalritra.msa.sdk.jwt.JWTHelper;
import com.sun.management.UnixOperatingSystemMXBean;

public class MsaUtilTest {
	/**
	 * These are two distinct Base64 secrets, so a test can tell which sk was stored or used to
	 * sign.
	 */
	private static final String APP_SK = "YXBwLXNlY3JldC1rZXktb2YtdGhpcnR5LXR3byEhISE=";
	private static final String ULTRA_SK = "dWx0cmEtc2VjcmV0LWtleS1vZi10aGlydHktdHdvISE=";

	@Before
	public void freshSettings() throws Exception {
		new File(MsaUtil.path).getParentFile().mkdirs();
		try (InputStream in = MsaUtil.getInputStreamByJar("msa.properties")) {
			Files.copy(in, Paths.get(MsaUtil.path), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void addAkStoresEncryptedSkOnce() throws Exception {
		assertTrue(MsaUtil.addAk("app-ak", APP_SK));
		// The raw file must not contain the secret in clear text.
		assertFalse(new String(Files.readAllBytes(Paths.get(MsaUtil.path)), "UTF-8").contains(APP_SK));
		// A second addAk for the same ak fails and keeps the first secret.
		assertFalse(MsaUtil.addAk("app-ak", ULTRA_SK));
		assertEquals(APP_SK, MsaUtil.getSk("app-ak"));
		String stored = JSONArray.fromObject(MsaUtil.getProperties(MsaUtil.path).getProperty("appList")).getJSONObject(0).getString("sk");
		// The stored sk must decrypt with the AES-GCM helper under the fixed key, which ties the
		// file format to that key.
		assertEquals(APP_SK, AESEncode_Decode_Util.aesDecrypt(stored, "test-aes-key-16b"));
	}

	@Test
	public void getSkOfUnknownAkIsEmpty() {
		MsaUtil.addAk("app-ak", APP_SK);
		// Looking up an unregistered ak gives an empty string, not null.
		assertEquals("", MsaUtil.getSk("nobody"));
	}

	@Test
	public void editSkReplacesStoredSk() {
		MsaUtil.addAk("app-ak", APP_SK);
		assertTrue(MsaUtil.editSk("app-ak", ULTRA_SK));
		assertEquals(ULTRA_SK, MsaUtil.getSk("app-ak"));
		assertFalse(MsaUtil.editSk("nobody", APP_SK));
	}

	@Test
	public void delAkRemovesPair() {
		MsaUtil.addAk("app-ak", APP_SK);
		assertTrue(MsaUtil.delAk("app-ak"));
		assertEquals("", MsaUtil.getSk("app-ak"));
		assertFalse(MsaUtil.delAk("app-ak"));
	}

	@Test
	public void reloadNeedsReadableSettings() {
		assertTrue(MsaUtil.reload());
		new File(MsaUtil.path).delete();
		assertFalse(MsaUtil.reload());
	}

	@Test
	public void signedTokenLogsIn() {
		MsaUtil.addAk("app-ak", APP_SK);
		// With the bundled settings, sign issues a token that getLogin resolves to the admin login
		// of type app.
		assertEquals("[{\"id\":\"admin\",\"name\":\"管理员\",\"type\":\"app\"}]", MsaUtil.getLogin(MsaUtil.sign()));
		MsaUtil.modifyConfig(MsaUtil.path, "authorizationMode", "oauth");
		// Switching authorizationMode away from jwt makes sign return null.
		assertNull(MsaUtil.sign());
	}

	@Test
	public void getLoginFallsBackToUltraMsaSk() {
		MsaUtil.addAk("app-ak", APP_SK);
		MsaUtil.addAk("ultra-msa-ak", ULTRA_SK);
		// A token issued by ultra-msa-ak and signed with its secret still logs in, with the claims
		// mapped to id, name and type.
		String token = JWTHelper.createJWT("bob", "web", "b-7", "1", "ultra-msa-ak", 60000, ULTRA_SK);
		assertEquals("[{\"id\":\"b-7\",\"name\":\"bob\",\"type\":\"web\"}]", MsaUtil.getLogin(token));
	}

	@Test
	public void getLoginRejectsTokensThatDoNotVerify() {
		MsaUtil.addAk("app-ak", APP_SK);
		MsaUtil.addAk("ultra-msa-ak", ULTRA_SK);
		String forged = JWTHelper.createJWT("eve", "app", "admin", "1", "app-ak", 60000, "Zm9yZ2VkLXNlY3JldC1rZXktb2YtdGhpcnR5LXR3byE=");
		// The negative ttl makes this token expire one second before its issue time.
		String expired = JWTHelper.createJWT("bob", "app", "admin", "1", "app-ak", -1000, APP_SK);
		assertNull(MsaUtil.getLogin(forged));
		assertNull(MsaUtil.getLogin(expired));
		// A wrong key, an expired token and empty text all give null rather than an exception.
		assertNull(MsaUtil.getLogin(""));
	}

	@Test
	public void getAllAkInfoGivesDecryptedPairs() {
		MsaUtil.addAk("app-1", APP_SK);
		MsaUtil.addAk("ultra-1", ULTRA_SK);
		// The pairs come back in registration order, with their secrets decrypted.
		assertEquals("[{\"ak\":\"app-1\",\"sk\":\"" + APP_SK + "\"},{\"ak\":\"ultra-1\",\"sk\":\"" + ULTRA_SK + "\"}]", MsaUtil.getAllAkInfo());
	}

	@Test
	public void propertiesAreReadChangedAndFoundOnClasspath() {
		MsaUtil.modifyConfig(MsaUtil.path, "pasmAccout", "root");
		assertEquals("root", MsaUtil.getProperties(MsaUtil.path).getProperty("pasmAccout"));
		assertEquals("jwt", MsaUtil.getProperties(MsaUtil.path).getProperty("authorizationMode"));
		assertEquals("jwt", MsaUtil.getProperties(MsaUtil.getFileFullPath("msa.properties")).getProperty("authorizationMode"));
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 50; i++) {
			MsaUtil.getProperties(MsaUtil.path);
		}
		// Fifty reads must not raise the open descriptor count by ten or more, so getProperties
		// has to close its streams.
		assertTrue(os.getOpenFileDescriptorCount() < open + 10);
	}
}
