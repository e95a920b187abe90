package org.zaltelio.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The file format of downloaded videos. A stored (encrypted) video has its first bytes scrambled
 * and a marker appended at its end; decrypt restores the original bytes in place and drops the
 * marker. Both calls look at the marker first, so calling them again on a file that is already in
 * the wanted state leaves it alone.
 */
public class FileEnDecryptManager {

	/** Number of bytes at the head of the file that are scrambled. */
	private static final int HEAD_LENGTH = 4096;
	/** Marker at the end of an encrypted file. */
	private static final byte[] MARKER = { 'Z', 'N', 'S', 'E', 'N', 'C', '0', '1' };
	private static final byte[] KEY = { 0x5a, 0x3c, 0x71, 0x0e, 0x42, 0x19, 0x66, 0x2d };

	/** Encrypts the file at path in place; true when it is encrypted afterwards. */
	public static synchronized boolean encrypt(String path) {
		return convert(path, true);
	}

	/** Decrypts the file at path in place; true when it holds the original bytes afterwards. */
	public static synchronized boolean decrypt(String path) {
		return convert(path, false);
	}

	/** Brings the file at path into the wanted state in place; true when it is in it afterwards. */
	private static boolean convert(String path, boolean encrypt) {
		RandomAccessFile file = null;
		try {
			if (path == null || !new File(path).isFile()) {
				return false;
			}
			file = new RandomAccessFile(path, "rw");
			if (hasMarker(file) == encrypt) {
				return true;
			}
			if (encrypt) {
				long length = file.length();
				scrambleHead(file, length);
				file.seek(length);
				file.write(MARKER);
			} else {
				long length = file.length() - MARKER.length;
				scrambleHead(file, length);
				file.setLength(length);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(file);
		}
	}

	private static boolean hasMarker(RandomAccessFile file) throws Exception {
		long length = file.length();
		if (length < MARKER.length) {
			return false;
		}
		byte[] tail = new byte[MARKER.length];
		file.seek(length - MARKER.length);
		file.readFully(tail);
		return Arrays.equals(tail, MARKER);
	}

	/** XORs the head of the first length bytes with the key; doing it twice gives the bytes back. */
	private static void scrambleHead(RandomAccessFile file, long length) throws Exception {
		int count = (int) Math.min(HEAD_LENGTH, length);
		byte[] head = new byte[count];
		file.seek(0);
		file.readFully(head);
		for (int i = 0; i < count; i++) {
			head[i] ^= KEY[i % KEY.length];
		}
		file.seek(0);
		file.write(head);
	}

	private static void close(RandomAccessFile file) {
		if (file != null) {
			try {
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
