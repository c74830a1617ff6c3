/*
 * Hashes strings joined by ':' bytes into the shape of HTTP Digest authentication values and
 * returns the hash as lowercase hex through toHex. Each digest method catches any exception,
 * prints its stack trace and returns null. digestResponse can hash a second round with nonce and
 * cnonce.
 */
package com.brivaro.icvss.digest;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;

public class DigestUtil
{
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


	/**
	 * Each byte becomes two characters, high nibble first. The `& 0x0f` drops sign extension: byte
	 * 0xAB (-85) shifted gives -6, masked gives 10 ('a'), and the low nibble gives 'b', so the
	 * pair is "ab". A null array throws, because this method catches nothing.
	 */
	public static String toHex(byte[] bytes)
	{
		StringBuffer buf = new StringBuffer(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++)
		{
			buf.append(hexDigits[(bytes[i] >> 4) & 0x0f]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}


	public static String digestResponse(String algorithm, String username,
			String password, String realm, String nonce, String cnonce)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// between devices.
			messageDigest.update(username.getBytes());
			messageDigest.update((byte) ':');
			messageDigest.update(realm.getBytes());
			messageDigest.update((byte) ':');
			// With a null password, the hashed text ends in a colon, as in "user:realm:".
			if (password != null)
			{
				messageDigest.update(password.getBytes());
			}

			byte[] digest = messageDigest.digest();

			// The match ignores case, and a null algorithm keeps the first digest. The second
			// round hashes the raw digest bytes, not their hex form, followed by ":nonce:cnonce".
			if ("md5-sess".equalsIgnoreCase(algorithm))
			{
				messageDigest = MessageDigest.getInstance("");
				messageDigest.update(digest);
				messageDigest.update((byte) ':');
				messageDigest.update(nonce.getBytes());
				messageDigest.update((byte) ':');
				messageDigest.update(cnonce.getBytes());
				digest = messageDigest.digest();
			}

			return toHex(digest);
		} catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}


	/**
	 * Hashes the text "key:value".
	 */
	public static String digestPair(String key, String value)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(key.getBytes());
			messageDigest.update((byte) ':');
			messageDigest.update(value.getBytes());
			byte[] digest = messageDigest.digest();
			return toHex(digest);
		} catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
			return null;
		}

	}


	public static String digestResponseQop(String username, String password,
			String realm, String nonce, String nonceCount, String qop)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(username.getBytes());
			messageDigest.update((byte) ':');
			messageDigest.update(realm.getBytes());
			messageDigest.update((byte) ':');
			// A null or empty qop hashes "username:realm:password". Otherwise it hashes
			// "username:realm:nonce:nonceCount:qop:password".
			if ((qop != null) && (qop.length() > 0))
			{
				messageDigest.update(nonce.getBytes());
				messageDigest.update((byte) ':');
				messageDigest.update(nonceCount.getBytes());
				messageDigest.update((byte) ':');
				messageDigest.update(qop.getBytes());
				messageDigest.update((byte) ':');
			}
			messageDigest.update(password.getBytes());
			byte[] digest = messageDigest.digest();
			return toHex(digest);
		} catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}
}
