/*
 * Converts bytes to and from standard Base64 text, using the alphabet in BASE_64 and '=' padding.
 * Encoding reads the input three bytes at a time, and each group is turned into four characters by
 * encode(byte[], int, char[]). Decoding reads four characters at a time and maps them back through
 * the charIndices lookup that the constructor builds. The stream methods hand I/O and format
 * errors to LangHelper.handleRuntime and return the number of characters or bytes produced. The
 * String and byte[] overloads wrap in-memory streams around those stream methods.
 */
package lorvario.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

import lorvario.util.lang.LangHelper;

public class Base64 {
	public static final String BASE_64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static final int BYTE_MODULUS = 3;

	public static final int CHAR_MODULUS = 4;

	public static final char SUFFIX = '=';

	/**
	 * Shared instance; the object holds no state beyond the lookup tables, which are filled once
	 * in the constructor.
	 */
	public static final Base64 instance = new Base64();

	private char[] chars = null;

	/**
	 * Reverse lookup from a character to its 6-bit value; -1 marks characters outside the
	 * alphabet.
	 */
	private int[] charIndices = null;

	public Base64() {
		chars = new char[BASE_64.length()];

		// Generate an Array of characters
		for (int i = 0; i < chars.length; i++) {
			chars[i] = BASE_64.charAt(i);
		}

		// Generate an Array of integers that contains the index value for each
		// possible character passed to this object
		int maxChar = 0;

		for (int i = 0; i < BASE_64.length(); i++) {
			if (BASE_64.charAt(i) > maxChar) {
				maxChar = BASE_64.charAt(i);
			}
		}

		// Sized to the highest alphabet character ('z', 122), so a char can index the table
		// directly.
		charIndices = new int[maxChar + 1];

		// Mark all characters as invalid
		Arrays.fill(charIndices, -1);

		// Populate the character index array
		for (int i = 0; i < chars.length; i++) {
			charIndices[BASE_64.charAt(i)] = i;
		}
	}

	/**
	 * A character above 'z' falls outside the table and raises ArrayIndexOutOfBoundsException from
	 * the array access, not this message.
	 */
	private int getValidIndexOfChar(char c) {
		int i = charIndices[c];
		if (i < 0) {
			throw new RuntimeException("invalid base64 character: '" + c + "' (" + (int) c + ")");
		}
		return i;
	}

	/**
	 * Packs len bytes (1 to 3) into four 6-bit indices, padding with '=' when len is short. For
	 * example, "Man" (0x4D 0x61 0x6E) gives indices 19, 22, 5, 46, which is "TWFu", and "M" alone
	 * gives 19, 16, which is "TQ==".
	 */
	public void encode(byte[] byteArray, int len, char[] resultBuffer) {
		switch (len) {
			// adding on a 1 byte buffer, use 2 characters and two
			// padding characters
			case 1: {
				resultBuffer[0] = chars[(byteArray[0] & 0xfc) >> 2];
				resultBuffer[1] = chars[((byteArray[0] & 0x03) << 4)];
				resultBuffer[2] = SUFFIX;
				resultBuffer[3] = SUFFIX;
				break;
			}

			// adding on a 2 byte buffer, use 3 characters and one
			// padding character.
			case 2: {
				resultBuffer[0] = chars[(byteArray[0] & 0xfc) >> 2];
				resultBuffer[1] = chars[((byteArray[0] & 0x03) << 4) | ((byteArray[1] & 0xf0) >> 4)];
				resultBuffer[2] = chars[((byteArray[1] & 0x0f) << 2)];
				resultBuffer[3] = SUFFIX;
				break;
			}

			// adding on a 3 byte buffer, use all 4 characters and no
			// padding characters
			case 3: {
				resultBuffer[0] = chars[(byteArray[0] & 0xfc) >> 2];
				resultBuffer[1] = chars[((byteArray[0] & 0x03) << 4) | ((byteArray[1] & 0xf0) >> 4)];
				resultBuffer[2] = chars[((byteArray[1] & 0x0f) << 2) | ((byteArray[2] & 0xc0) >> 6)];
				resultBuffer[3] = chars[(byteArray[2] & 0x3f)];
				break;
			}

			default: {
				throw new RuntimeException("Invalid byte array length");
			}
		}
	}

	public long encode(InputStream in, Writer out) {
		byte[] inArray = new byte[3];
		char[] outArray = new char[4];
		int len = 0;
		long count = 0;
		try {
			// Each read fills at most three bytes, and its count picks the encode case. A short
			// read pads that group, which for a ByteArrayInputStream happens only on the last
			// group.
			while ((len = in.read(inArray)) != -1) {
				// encode inArray populating outArray.
				encode(inArray, len, outArray);
				// write each encoded character to the output stream.
				out.write(outArray);
				// Counts output characters, always four per group, including any padding.
				count += 4;
			}

		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}

		return count;
	}

	public String encode(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		StringWriter sw = new StringWriter();
		encode(bais, sw);
		return sw.getBuffer().toString();
	}

	/**
	 * Reverses one four-character group and returns how many bytes it filled (1 to 3). '=' is only
	 * checked at positions 2 and 3. For example, "TQ==" gives c0=19 and c1=16, so data[0] = 76 | 1
	 * = 0x4D and the result is 1.
	 */
	public int decode(char[] encodedBuffer, byte[] data) {
		int outIndex = 1;

		int c0 = getValidIndexOfChar(encodedBuffer[0]);
		int c1 = getValidIndexOfChar(encodedBuffer[1]);

		data[0] = (byte) (c0 << 2 | c1 >> 4);

		if (encodedBuffer[2] != SUFFIX) {
			int c2 = getValidIndexOfChar(encodedBuffer[2]);
			data[1] = (byte) ((c1 << 4 & 0xf0) | c2 >> 2);
			outIndex = 2;

			if (encodedBuffer[3] != SUFFIX) {
				int c3 = getValidIndexOfChar(encodedBuffer[3]);
				data[2] = (byte) ((c2 << 6 & 0xc0) | c3);
				outIndex = 3;
			}
		}

		return outIndex;
	}

	/**
	 * Each read must return exactly four characters, so line breaks, whitespace or a length that
	 * is not a multiple of four end in an exception. That exception is caught below together with
	 * any IOException.
	 */
	public long decode(Reader in, OutputStream out) {
		long count = 0;
		try {
			char[] encodedBuffer = new char[4];
			byte[] data = new byte[3];
			while (true) {
				int n = in.read(encodedBuffer);
				if (n == -1) {
					break;
				} else if (n == 4) {
					int l = decode(encodedBuffer, data);
					out.write(data, 0, l);
					count += l;
				} else {
					throw new RuntimeException("Invalid source padding");
				}
			}
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}

		return count;
	}

	public byte[] decode(String source) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decode(new StringReader(source), baos);
		return baos.toByteArray();
	}

}
