/*
 * Device stand-in: the phone's document picker (a content provider) serving the file that
 * -Dstart.pick names, with its name and size, as pickers do. Device answers the game's
 * ACTION_GET_CONTENT with its uri. On the test class path only.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class Picker extends ContentProvider {

	static final String AUTHORITY = "device.documents";

	static final Uri PICKED = Uri.parse("content://" + AUTHORITY + "/document/1");

	/** The file the player picks: -Dstart.pick, or null (the player backs out). */
	static File file() {
		String path = System.getProperty("start.pick");
		return path == null ? null : new File(path);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file().getName(), file().length() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// the phone's storage answers a moment later: the game's working dialog has shown by then
		try {
			Thread.sleep(300);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
