/*
 * Computes MD5 digests of a byte array, a whole stream or file, or a byte range of a stream or
 * file, returned as lowercase hexadecimal except for the raw-bytes variant. The path and file
 * overloads check existence, open a FileInputStream, close it and delegate to the stream methods,
 * which read in chunks of a caller-chosen buffer size. Every method returns null instead of
 * throwing when input is invalid or any exception occurs.
 */
package com.lantalio.upgrader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5签名
 */
public final class MD5 {
	private MD5() {
	}

	public final static String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte becomes two hex characters, high nibble first; the mask after the
				// unsigned shift discards the sign extension, so byte 0xab gives a then b.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same digest as getMessageDigest but returned as the raw 16 bytes.
	 */
	public final static byte[] getRawDigest(byte[] buffer) {
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			return mdTemp.digest();
		} catch (Exception e) {
			return null;
		}
	}

	public final static String getMD5(InputStream ins, int bytesSize, int start, int length) {
		if (ins == null || bytesSize <= 0 || start < 0 || length <= 0) {
			return null;
		}
		try {
			long skipSize = start;
			// A short skip means the stream ended before the range start, so no digest is
			// produced.
			if (ins.skip(skipSize) < skipSize)
				return null;
			MessageDigest m = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder(32);
			int r = -1;
			byte[] data = new byte[bytesSize];
			int progress = 0;
			// Feeds at most length bytes to the digest: with length 250 and a 100-byte buffer,
			// chunks of 100 and 100 are taken, then only 50 of the third before progress reaches
			// the limit and the loop ends. A stream shorter than the range yields the digest of
			// whatever was read.
			while ((r = ins.read(data)) != -1 && progress < length) {
				progress += r;
				if (progress <= length) {
					m.update(data, 0, r);
				} else {
					m.update(data, 0, r - (progress - length));
					progress = length;
				}
			}
			byte[] mds = m.digest();
			for (int i = 0; i < mds.length; i++) {
				// Adding 0x100 forces three hex digits so that dropping the first keeps a leading
				// zero; byte 0x0a becomes 10a and then 0a.
				sb.append(Integer.toString((mds[i] & 0xFF) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
	public final static String getMD5(InputStream ins, int bytesSize) {
		if (ins == null || bytesSize <= 0) {
			return null;
		}
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder(32);
			int r = -1;
			byte[] data = new byte[bytesSize];
			while ((r = ins.read(data)) != -1) {
				m.update(data, 0, r);
			}
			byte[] mds = m.digest();
			for (int i = 0; i < mds.length; i++) {
				sb.append(Integer.toString((mds[i] & 0xFF) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMD5(String path) {
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				// Uses a 102400-byte read buffer, capped at the file size by the delegate.
				return getMD5(f, 1024 * 100);
			}
		}
		return null;
	}

	public static String getMD5(File file) {
		return getMD5(file, 1024 * 100);
	}

	public static String getMD5(File file, int bytesSize) {
		if (file == null || bytesSize <= 0 || !file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		String rs = null;
		try {
			fis = new FileInputStream(file);
			// The buffer is capped at the file size, but kept at least 1 so that an empty file
			// still yields the digest of empty content.
			rs = getMD5(fis, bytesSize > file.length() ? (int) Math.max(file.length(), 1) : bytesSize);
			fis.close();
		} catch (Exception e) {
			rs = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return rs;
	}

	public static String getMD5(String path, int start, int length) {
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				return getMD5(f, start, length);
			}
		}
		return null;
	}

	public static String getMD5(File file, int start, int length) {
		if (file == null || !file.exists() || start < 0 || length <= 0) {
			return null;
		}
		FileInputStream fis = null;
		String rs = null;
		try {
			fis = new FileInputStream(file);
			// The range digest always reads with a 102400-byte buffer, whatever the file size.
			rs = getMD5(fis, 1024 * 100, start, length);
			fis.close();
		} catch (Exception e) {
			rs = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return rs;
	}
}
