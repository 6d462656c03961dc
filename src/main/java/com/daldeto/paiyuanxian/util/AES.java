/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS7 padding through the BouncyCastle
 * provider, and carries the ciphertext as Base64. Both directions build the key with
 * fromHexString, register the provider, run a single doFinal and convert the result. Any failure
 * along the way is printed and turned into an empty string rather than thrown.
 */
package com.daldeto.paiyuanxian.util;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
    private static final String CIPHERMODEPADDING = "AES/ECB/PKCS7Padding";
   
    /**
     * Returns the Base64 ciphertext, or an empty string on any failure. The key has as many bytes
     * as password has characters, so only a 16, 24 or 32 character password of hex digits gets
     * past init; any other length or a non-hex character throws and ends in the empty string.
     */
    public static String encrypt(String str, String password)
    // 参数说明：str 是要加密的文本；returnStr 是最后加密后以 base64 编码的密文，返回值是 base64 编码的密文
    {
        String returnStr = "";
        // 调用加密函数，用于 AES 算法的密钥必须是 16,24 或 32 字节长
        try
        {
            // 生成密钥
            SecretKey key = new SecretKeySpec(fromHexString(password), "AES");
            // AES 是按 128 比特分组加密的块加密，PKCS7Padding 按 16 字节一组，不够用指定的byte数字补充
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            // The "BC" lookup works because the provider was registered just above; Security
            // ignores a repeat registration under the same name.
            Cipher cp = Cipher.getInstance(CIPHERMODEPADDING, "BC");
            // 初始化为加密模式的密码器
            cp.init(Cipher.ENCRYPT_MODE, key);
            // 加密
            byte[] cipherBytes = cp.doFinal(str.getBytes());
           // byte[] 转为base64
            returnStr = Base64Encoder.encode(cipherBytes);

		
        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnStr = "";
        }
        return returnStr;
    }

    /**
     * Mirrors encrypt: bad Base64, a wrong key or broken padding each give an empty string rather
     * than an exception.
     */
    public static String decrypt(String str_base64, String password)
    // 参数说明：str_base64 是要解密的 base64编码 的密文；returnStr 是最后解密后的明码，返回值是按 utf-8 解码的文本
    {
        String returnStr = "";
        // 调用解密函数，用于 AES 算法的密钥必须是 16,24 或 32 字节长
        try
        {
            // 生成密钥
	      SecretKey key = new SecretKeySpec(fromHexString(password), "AES");
            // base64 先转为 byte[]
            byte[] str = Base64Decoder.decodeToBytes(str_base64);
           
            // 初始化解密器
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            // Without a provider name, this takes the first registered provider that offers the
            // transformation.
            Cipher cp = Cipher.getInstance(CIPHERMODEPADDING);
            cp.init(Cipher.DECRYPT_MODE, key);
            // 解密
            byte[] cipherByte = cp.doFinal(str);
            // byte[] 转为 string
            returnStr = new String(cipherByte, "utf-8");
		
        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnStr = "";
        }
        return returnStr;
    }
   
    // 每个字符按一位十六进制数转为一个字节
    public static byte[] fromHexString(String encoded){
		// Example: "0a1F" yields bytes 0, 10, 1, 15; each character becomes its own byte in the
		// range 0 to 15, never half of a packed pair.
		byte[] result = new byte[encoded.length()];
		char[] enc = encoded.toCharArray();
		for (int i = 0; i < enc.length; i++) {
			StringBuilder curr = new StringBuilder(1);
			curr.append(enc[i]);
			result[i] = (byte) Integer.parseInt(curr.toString(), 16);
		}
		return result;
	}
   
}
