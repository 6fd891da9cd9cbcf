/*
 * Manages msa.properties in the directory given by the APIPath environment variable. Its appList
 * key holds a JSON array of {ak, sk} objects, with each sk encrypted using the AESKey environment
 * value. getSk finds an ak and decrypts its sk; getLogin checks a JWT with that secret and returns
 * user claims as JSON; sign creates a JWT. addAk, delAk and editSk change the list. Every method
 * reads the file from disk again, and every write goes through modifyConfig, which rewrites the
 * whole file.
 */
package com.dalritra.msa.sdk.util;

import com.dalritra.msa.sdk.jwt.JWTHelper;
import com.dalritra.msa.sdk.pojo.AkSk;
import com.dalritra.msa.sdk.pojo.Result;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MsaUtil {
	/**
	 * Read once when the class loads. It is null if AESKey is not set.
	 */
	public static final String KEY = System.getenv("AESKey");
	/**
	 * Also built when the class loads. If APIPath is missing, getPath returns null and the
	 * concatenation produces "null" + separator + "msa.properties".
	 */
	public static final String path = getPath()+File.separator+"msa.properties";
	/**
	 * Tries the secret for the appAK property first, then the secret for the value under
	 * "Ultra-MSA". The first one that parses wins, and null means both failed. A missing
	 * userAccount or userName claim throws a NullPointerException to the caller. The Result bean
	 * is returned as a one-element JSON array.
	 */
	public static String getLogin(String authToken) {
		Properties prop = getProperties(path);
		Result result = new Result();
		String userAccount = null;
		String userName = null;
		String type = null;
		Claims claims = parser(getSk(prop.getProperty("appAK")), authToken);
		if (claims == null) {
			System.out.println("登录失败");
			claims = parser(getSk(prop.getProperty("Ultra-MSA")), authToken);
			if (claims == null) {
				System.out.println("签名失败");
				return null;
			}
		}
		type = (String) claims.get("usertype");
		if ("app".equals(type)) {
			userAccount = claims.get("userAccount").toString();
		} else {
			userAccount = claims.get("userAccount").toString();
		}
		userName = claims.get("userName").toString();
		result.setType(type);
		result.setId(userAccount);
		result.setName(userName);
		JSONArray jsonResult = JSONArray.fromObject(result);
		return jsonResult.toString();
	}

	/**
	 * Any parse, signature or expiry failure from jjwt is swallowed and reported as null. getLogin
	 * relies on that null to try its second key.
	 */
	private static Claims parser(String secret, String authToken) {
		try {
			return Jwts.parser().setSigningKey(secret).parseClaimsJws(authToken).getBody();
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 返回签名信息
	 */
	public static String sign() {
		// A token is only made when authorizationMode is exactly "jwt"; otherwise the result is
		// null. A missing or non-numeric validateTime makes Long.parseLong throw.
		Properties prop = getProperties(path);
		String accessToken = null;
		if("jwt".equals(prop.getProperty("authorizationMode"))){
			accessToken = JWTHelper.createJWT("管理员", "app",prop.getProperty("pasmAccout"), "0951f8f4dde9a33e9565b8188acf010c", prop.getProperty("appAK"),Long.parseLong(prop.getProperty("validateTime")), getSk(prop.getProperty("appAK")));
			return accessToken;
		}
		return accessToken;
	}

	/*
	 * 添加ak, sk
	 */
	@SuppressWarnings("unused")
	public static boolean addAk(String ak, String sk) {
		String result = "0";
		boolean resultAdd = false;
		Properties prop = getProperties(path);		
		String applist = prop.getProperty("appList");
		JSONArray json = JSONArray.fromObject(applist);
		JSONObject json1 = new JSONObject();
		for (int i = 0; i < json.size(); i++) {
			if (json.getJSONObject(i).get("ak").equals(ak)) {
				result = "1";
				break;
			}else{
				result = "0";
			}		
		}
		if("0".equals(result)){
			try {
				json1.accumulate("ak", ak);
				json1.accumulate("sk", AESEncode_Decode_Util.aesEncrypt(sk, KEY));
				json.add(json1);		
			} catch (Exception e) {
				System.out.println("添加ak,sk时解密失败");
				return resultAdd;
			}				
			modifyConfig(path, "appList", json.toString());
			resultAdd = true;
		}		
		return resultAdd;
	}

	/*
	 * 更新sk
	 */
	public static boolean editSk(String ak, String sk) {
		Properties prop = getProperties(path);
		String applist = prop.getProperty("appList");
		JSONArray json = JSONArray.fromObject(applist);
		boolean result = false;
		for (int i = 0; i < json.size(); i++) {
			if (json.getJSONObject(i).get("ak").equals(ak)) {
				if (delAk(ak) && reload() && addAk(ak, sk)) {
					result = true;
				}
			}
		}
		return result;
	}

	/*
	 * 根据ak删除ak,sk
	 */
	public static boolean delAk(String ak) {
		// Each match is removed and written back to the file straight away through modifyConfig.
		Properties prop = getProperties(path);
		String applist = prop.getProperty("appList");
		JSONArray json = JSONArray.fromObject(applist);
		boolean result = false;
		for (int i = 0; i < json.size(); i++) {
			if (json.getJSONObject(i).get("ak").equals(ak)) {
				json.remove(json.getJSONObject(i));
				modifyConfig(path, "appList", json.toString());
				result = true;
			}
		}
		return result;
	}

	/*
	 * 重新读取配置文件
	 */
	public static boolean reload() {
		// Returns true when the file at path can be opened and loaded again, and false otherwise.
		Properties prop = getProperties(path);
		boolean result = false;
		try {
			FileReader in = new FileReader(path);
			prop.load(in);
			in.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 根据ak获取解密后的sk
	 */
	public static String getSk(String ak) {
		// Returns the decrypted sk of the first entry whose ak matches. It keeps "" when nothing
		// matches or decryption fails.
		String sk = "";
		Properties prop = getProperties(path);
		String applist = prop.getProperty("appList");
		JSONArray json = JSONArray.fromObject(applist);
		for (int i = 0; i < json.size(); i++) {
			if (json.getJSONObject(i).get("ak").equals(ak)) {
				try {
					sk = AESEncode_Decode_Util.aesDecrypt(json.getJSONObject(i).get("sk").toString(), KEY);
				} catch (Exception e) {
					System.out.println("通过ak获取sk时解密失败");
				}				
				break;
			}
		}
		return sk;
	}
	/*
	 * 获取所有的ak, sk信息
	 */
	public static String getAllAkInfo() {
		// Returns the ak values with their sk values decrypted. Entries whose sk cannot be
		// decrypted are left out rather than failing the whole call.
		Properties prop = getProperties(path);
		String applist = prop.getProperty("appList");
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonList = JSONArray.fromObject(applist);
		List<AkSk> list = (List<AkSk>) JSONArray.toList(jsonList, AkSk.class); 
		for (int i = 0; i < list.size(); i++) {
			try {
				JSONObject json = new JSONObject();
				json.accumulate("ak", list.get(i).getAk());
				json.accumulate("sk", AESEncode_Decode_Util.aesDecrypt(list.get(i).getSk(), KEY));	
				jsonArray.add(json);
			} catch (Exception e) {
				System.out.println("获取所有的AK，SK信息时SK解密失败");
			}				
		}
		return jsonArray.toString();
	}
	/*
	 * 根据工程上下文获取配置文件路径
	 */
	public static String getFileFullPath(String filename) {
		// A missing resource makes getResource return null and this line throw. URL paths are
		// percent-encoded, so for example "/opt/my%20app/x" becomes "/opt/my app/x".
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		String path = classLoader.getResource(filename).getPath();
		try {
			path = URLDecoder.decode(path,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	}

	/*
	 * 获取properties文件
	 */
	public static Properties getProperties(String path) {
		// If the file cannot be read, the result is an empty Properties, so every lookup returns
		// null.
		InputStream in = null;
		Properties properties = new Properties();
		try {
			in = new FileInputStream(path);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/*
	 * 设置properties文件值
	 */
	public static void modifyConfig(String path, String key, String value) {
		try {
			// Loads the current file first, so other keys survive. store then writes the whole
			// file again, with a "modify" comment and a timestamp comment, and key order is not
			// kept.
			Properties prop = getProperties(path);
			prop.setProperty(key, value);
			FileOutputStream outputFile = new FileOutputStream(path);
			prop.store(outputFile, "modify");
			outputFile.close();
			outputFile.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 在jar中读取配置文件
	 */
	public static InputStream getInputStreamByJar(String filePath) {
        // Returns null when no resource with that name is found.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(filePath);              
    }
	/*
	 * 获取环境变量
	 */
	public static String getPath() {
	    // Compares names without regard to case, so APIPATH or apipath also match. If several
	    // match, the last one iterated wins; if none match, the result is null.
	    Map<String, String> map = System.getenv();   
	    String path = null;
        Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if("APIPath".equalsIgnoreCase(entry.getKey())){
            	path = entry.getValue();
            }
        }
		return path;
	}
	public static void main(String[] args) {
	}
}
