package com.alvarex.basis.utils;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
	
    private final static String TAG = "EncryptionUtils";

    private enum EncryptionMethod {
        MD5,
        SHA256;

        @Override
        public String toString() {
            return equals(MD5) ? "MD5" : "SHA-256";
        }

        public MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
            return MessageDigest.getInstance(toString());
        }
    }           
    
    public static String createSHA256HashFromString(String stringToHash) {
        return generateHash(stringToHash, EncryptionMethod.SHA256);
    }
	
	public String createMd5HashFromString(String stringToHash) {
		return generateHash(stringToHash, EncryptionMethod.MD5);
	}
	
	private static String generateHash(String stringToHash, EncryptionMethod encryptionMethod) {
		String hashResult = null;
		
	    if (stringToHash == null) {
	    	Log.d(TAG, "Could not generate an hash for '" + stringToHash + "' because its empty.");
	    } else {
	    	try {    	
				stringToHash = "the42answer42to42life42the42universe42everything" + stringToHash;			
				byte[] defaultBytes = stringToHash.getBytes();
				MessageDigest digest = encryptionMethod.getMessageDigest();
				digest.reset();
				digest.update(defaultBytes);
				byte messageDigest[] = digest.digest();
				StringBuffer hexString = new StringBuffer();
				for (byte aMessageDigest : messageDigest) {
					hexString.append(Integer.toHexString(0xFF & aMessageDigest));
				}
				
				hashResult = hexString.toString(); 
			} catch (NoSuchAlgorithmException ex) {
				Log.d(TAG, "Could not generate " + encryptionMethod.toString() + " hash. Description" + ex.getMessage());
			}
	    }
	    
	    return hashResult;
	}

	/**
	 * Encrypt a string using AES. 
	 * @param key the key to be used to encrypt/decrypt
	 * @param textToEncrypt the string to be encrypted
	 * @return returns the encrypted String
	 */
    public static String encryptStringUsingAES(String key, String textToEncrypt){
        String encryptedString = null;
        try {
            byte[] encryptedStringByteA = encryptStringUsingAESToByteA(key, textToEncrypt);
            encryptedString = String.valueOf(Base64Coder.encode(encryptedStringByteA));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Encrypt a string to a byte array to be decrypted using decryptStringUsingAES
     * @param key the key to be used to encrypt/decrypt
     * @param textToEncrypt the string to be encrypted
     * @return returns an array of byte encrypted
     */
    public static byte[] encryptStringUsingAESToByteA(String key, String textToEncrypt){
    	byte[] encryptedBytes = null;
    	if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(textToEncrypt)) {
    		try {
				Cipher cipher  = initAESCipher(key, Cipher.ENCRYPT_MODE);
				if(cipher != null)
					encryptedBytes = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
    	return encryptedBytes;
    }
        
    /**
     * Decrypt a string using AES
     * @param key key the key to be used to encrypt/decrypt
     * @param textToDecrypt string to be decrypted
     * @return returns the decrypted String
     */
    public static String decryptStringUsingAES(String key, String textToDecrypt){
    	String decryptedString = null;
    	if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(textToDecrypt))
    		decryptedString = decryptStringUsingAES(key, Base64Coder.decode(textToDecrypt));
    	return decryptedString;
    }
    
    /**
     * Decrypt a byte array to string using AES
     * @param key key the key to be used to encrypt/decrypt
     * @param byteAToDecrypt ByteA to be decrypted
     * @return returns the decrypted String
     */
    public static String decryptStringUsingAES(String key, byte[] byteAToDecrypt){
    	String decryptedString = null;
    	
    	if (!TextUtils.isEmpty(key) && byteAToDecrypt != null && byteAToDecrypt.length > 0) {
    		try {
				Cipher cipher  = initAESCipher(key, Cipher.DECRYPT_MODE);

				if(cipher != null)
					decryptedString = new String(cipher.doFinal(byteAToDecrypt), "UTF-8");

			} catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
    	}
    	
    	return decryptedString;
    }
    
    private static Cipher initAESCipher(String key, int cipherMode){
        Cipher cipher = null;
        if (key != null) {

            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                byte[] keyBytes = new byte[16];
                byte[] b = key.getBytes("UTF-8");

                int len = b.length;
                if (len > keyBytes.length) len = keyBytes.length;
                System.arraycopy(b, 0, keyBytes, 0, len);

                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

                cipher.init(cipherMode, keySpec, ivSpec);

            } catch (Exception ex) {
                ex.printStackTrace();
                cipher = null;
            }
        }
        return cipher;
    }	
}
