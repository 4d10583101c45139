package lorvario.util.io;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.lang.StringHelper;

public class Writer2D {
	// fields
	int originX = 0;
	int originY = 0;
	
	String eol = StringHelper.EOL;
	
	int width;
	
	int height;
	
	List<char[]> rows;
	
	// construction 
	public Writer2D(int width, int height) {
		super();
		this.width = width;
		this.height = height;
		rows = new ArrayList<char[]>(height);
		for (int r = 0; r < height; r++) {
			rows.add(new char[width]);
		}
	}

	// getters
	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}
	
	public void setOrigin(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public String getEol() {
		return eol;
	}

	public void setEol(String eol) {
		this.eol = eol;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	// methods
	@Override
	public String toString() {
		// Presizes the builder for every cell plus one line ending per row.
		StringBuilder sb = new StringBuilder(width * height + eol.length() * height);
		// Rows are printed from the highest index down, so y grows upward in the output.
		for (int r = height - 1; r >= 0; r--) {
			sb.append(rows.get(r)).append(eol);
		}
		return sb.toString();
	}
	
	public void write(int x, int y, String s) {
		char[] row = rows.get(originY + y);
		int len = s.length();
		for (int c = 0; c < len; c++) {
			row[originX + x + c] = s.charAt(c);
		}
	}
	
	public void write(int x, int y, char ch) {
		char[] row = rows.get(originY + y);
		row[originX + x] = ch;
	}

	/**
	 * Starts s half its length to the left of x. For example, x=10 with "abcd" starts at 8, and
	 * "abc" starts at 9, which puts the extra character on the right.
	 */
	public void writeCentered(int x, int y, String s) {
		write(x - s.length() / 2, y, s);
	}

	/**
	 * Characters go to rows y, y+1 and so on. toString prints higher rows above lower ones, so the
	 * first character ends up lowest.
	 */
	public void writeDown(int x, int y, String s) {
		int len = s.length();
		for (int c = 0; c < len; c++) {
			char[] row = rows.get(originY + y + c);
			row[originX + x] = s.charAt(c);
		}
	}
	
	/**
	 * Fills the w by h block whose lower-left corner is (x, y); zero or negative sizes write
	 * nothing.
	 */
	public void fill(int x, int y, int w, int h, char ch) {
		for (int r = y; r < y + h; r++) {
			char[] row = rows.get(originY + r);
			for (int c = x; c < x + w; c++) {
				row[originX + c] = ch;
			}
		}
	}
	
}
