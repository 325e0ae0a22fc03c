// Stand-in backend: makes the files the stand-in server hands out (silent MPEG-1 Layer III
// audio, LRC lyrics, solid PNG placeholders, the update apk) and reads the app's multipart uploads.
package com.cytaren.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
	private Media() {
	}

	/**
	 * Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo: every frame is a 4 byte header
	 * followed by zeroed side info and main data (417 bytes a frame, 38.28 frames a second).
	 * At least 500 frames, so the file is over 200,000 bytes.
	 */
	static byte[] mp3(int seconds) {
		int frames = Math.max(500, (int) Math.ceil(seconds * 44100 / 1152.0));
		byte[] out = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			int at = i * 417;
			out[at] = (byte) 0xFF;
			out[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			out[at + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
			out[at + 3] = (byte) 0x44; // joint stereo, not copyrighted, original
		}
		return out;
	}

	/** The update's apk: a zip holding one entry that names the version (not installable). */
	static byte[] apk(String version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A lyric file whose lines are spread over the song's length. */
	static byte[] lrc(String name, String singer, int seconds) {
		StringBuilder sb = new StringBuilder();
		sb.append("[ti:").append(name).append("]\n[ar:").append(singer).append("]\n");
		String[] lines = { name, singer, name + " - " + singer, "~" };
		int step = Math.max(1, seconds / lines.length);
		for (int i = 0; i < lines.length; i++) {
			int t = i * step;
			sb.append(String.format("[%02d:%02d.00]%s\n", t / 60, t % 60, lines[i]));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A 96x96 PNG of one colour, chosen from the name so that different images tell apart. */
	static byte[] png(String name) {
		int h = name.hashCode();
		int r = 64 + (h & 0x7F), g = 64 + ((h >> 8) & 0x7F), b = 64 + ((h >> 16) & 0x7F);
		int size = 96;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			int row = y * (1 + size * 3);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) r;
				raw[row + 2 + x * 3] = (byte) g;
				raw[row + 3 + x * 3] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.writeBytes(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}

	/**
	 * The bytes of the first part of a multipart/form-data body, or null. The part ends where
	 * "\r\n--boundary" begins, so bytes the sender put before that line stay in the file.
	 */
	static byte[] firstPart(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		byte[] delim = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delim, 0);
		if (start < 0) {
			return null;
		}
		int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (data < 0) {
			return null;
		}
		data += 4;
		byte[] end = new byte[delim.length + 2];
		end[0] = '\r';
		end[1] = '\n';
		System.arraycopy(delim, 0, end, 2, delim.length);
		int stop = indexOf(body, end, data);
		if (stop < 0) {
			return null;
		}
		byte[] part = new byte[stop - data];
		System.arraycopy(body, data, part, 0, part.length);
		return part;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
