package com.zalbelor.integration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC (PKCS5 padding) with the key given as hex and the IV the TCD sends on connecting.
 * Each message is encrypted on its own with that IV.
 */
public class zalbelor_Crypt {
	SecretKeySpec keySpec;
	IvParameterSpec ivSpec;

	public zalbelor_Crypt(String key, byte[] iv) {
		byte[] keyBytes = new byte[key.length() / 2];
		for (int i = 0; i < keyBytes.length; i++) {
			keyBytes[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
		}
		keySpec = new SecretKeySpec(keyBytes, "AES");
		ivSpec = new IvParameterSpec(iv);
	}

	/**
	 * Returns the number of 16-byte blocks as one byte followed by the encrypted data, the same
	 * framing zalbelor_UDL_read expects from the TCD. zalbelor_UDL_write sends at most 4064 bytes
	 * at a time, which pads to 255 blocks.
	 */
	public byte[] EncryptData(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(data);
		byte[] framed = new byte[encrypted.length + 1];
		framed[0] = (byte) (encrypted.length / 16);
		System.arraycopy(encrypted, 0, framed, 1, encrypted.length);
		return framed;
	}

	/** Decrypts the data that follows the block-count byte. */
	public byte[] DecryptData(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(data);
	}
}
