// Part of the stand-in school server (stubs/server): a small working replacement of the app's school server.
package org.zaltelio.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The files the data names under /search/upload/: lesson videos, audio and the app package as
 * byte blobs made from the file's name (the same bytes every time, so a download can be checked
 * byte for byte), and images (avatars, teacher photos, question images) as small one-colour PNGs.
 * Ranges are honoured.
 */
public final class MediaRoutes {

	public static final String PREFIX = "/search/upload/";

	private MediaRoutes() {
	}

	public static void register(SchoolServer s) {
		s.routePrefix(PREFIX, req -> {
			String name = req.path().replaceAll("/{2,}", "/").substring(PREFIX.length());
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			switch (ext) {
			case "mp4":
			case "flv":
			case "3gp":
				return Response.bytes("video/mp4", content(name));
			case "mp3":
				return Response.bytes("audio/mpeg", content(name));
			case "apk":
				return Response.bytes("application/vnd.android.package-archive", content(name));
			case "png":
			case "jpg":
			case "jpeg":
			case "gif":
				return Response.bytes("image/png", image(name));
			default:
				return Response.status(404);
			}
		});
	}

	/** Where a user's avatar is served. */
	public static String avatarUrl(int userId) {
		return "http://school.example" + PREFIX + "avatar/" + userId + ".png";
	}

	private static long seed(String name) {
		long h = 1125899906842597L;
		for (byte b : name.getBytes(StandardCharsets.UTF_8))
			h = 31 * h + (b & 0xff);
		return h == 0 ? 1 : h;
	}

	/**
	 * A video, audio or package file's bytes, by its name below /search/upload/ (e.g. "video/50101.mp4"):
	 * 200-400 KB, a text line naming it, then pseudo-random bytes seeded by the name.
	 */
	public static byte[] content(String name) {
		long x = seed(name);
		int size = 200 * 1024 + (int) Math.floorMod(x, 200L) * 1024;
		byte[] b = new byte[size];
		byte[] head = ("stand-in school server media: " + name + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, b, 0, Math.min(head.length, size));
		for (int i = head.length; i < size; i++) {
			x ^= x << 13;
			x ^= x >>> 7;
			x ^= x << 17;
			b[i] = (byte) x;
		}
		return b;
	}

	/** A 96x96 PNG of one colour picked from the name. */
	static byte[] image(String name) {
		long h = seed(name);
		int w = 96;
		byte r = (byte) (64 + (h & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), bl = (byte) (64 + ((h >> 16) & 0x7f));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < w; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(r);
					z.write(g);
					z.write(bl);
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
