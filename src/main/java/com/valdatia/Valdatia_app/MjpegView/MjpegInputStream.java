package com.valdatia.Valdatia_app.MjpegView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads the JPEG frames out of a multipart MJPEG stream. Each part's header is skipped up to the
 * JPEG start marker (FF D8); the frame then takes the part's Content-Length bytes when the header
 * gives one, or runs to the JPEG end marker (FF D9).
 */
public class MjpegInputStream extends DataInputStream {

	private static final int MAX_HEADER = 8192;

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in, 64 * 1024));
	}

	/** The next frame, or null when its bytes are no JPEG. Throws at the end of the stream. */
	public Bitmap readMjpegFrame() throws IOException {
		byte[] jpeg = readJpeg();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The bytes of the next JPEG in the stream, markers included. */
	public byte[] readJpeg() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int prev = readUnsignedByte();
		int b;
		while (true) {
			b = readUnsignedByte();
			if (prev == 0xFF && b == 0xD8) {
				break;
			}
			header.write(prev);
			// Keeps only the latest part of overlong junk; a part header is far shorter.
			if (header.size() > MAX_HEADER) {
				header.reset();
			}
			prev = b;
		}

		int length = contentLength(header.toString("ISO-8859-1"));
		if (length > 2) {
			byte[] frame = new byte[length];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xD8;
			readFully(frame, 2, length - 2);
			return frame;
		}

		ByteArrayOutputStream frame = new ByteArrayOutputStream(64 * 1024);
		frame.write(0xFF);
		frame.write(0xD8);
		prev = -1;
		while (true) {
			b = readUnsignedByte();
			frame.write(b);
			if (prev == 0xFF && b == 0xD9) {
				return frame.toByteArray();
			}
			prev = b;
		}
	}

	/** The last Content-Length value in a part header, or -1 when there is none. */
	static int contentLength(String header) {
		int at = header.toLowerCase(Locale.ENGLISH).lastIndexOf("content-length:");
		if (at < 0) {
			return -1;
		}
		int start = at + "content-length:".length();
		int end = start;
		while (end < header.length() && header.charAt(end) != '\r' && header.charAt(end) != '\n') {
			end++;
		}
		try {
			return Integer.parseInt(header.substring(start, end).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
