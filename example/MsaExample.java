/*
 * Registers the configured appAK with the Base64 secret from the first argument, signs a token,
 * and prints what login it resolves.
 */
import com.dalritra.msa.sdk.util.MsaUtil;

/*
 * 示例: 保存应用的ak, sk, 签名并校验token
 * 用法: java MsaExample <Base64密钥>
 */
public class MsaExample {
	public static void main(String[] args) {
		String ak = MsaUtil.getProperties(MsaUtil.path).getProperty("appAK");
		System.out.println("addAk: " + MsaUtil.addAk(ak, args[0]));
		String token = MsaUtil.sign();
		System.out.println("sign: " + token);
		System.out.println("getLogin: " + MsaUtil.getLogin(token));
	}
}
