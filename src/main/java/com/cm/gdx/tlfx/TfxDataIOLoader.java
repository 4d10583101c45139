/*
 * Reads an internal file's first byte as a format version, then hands that version and the
 * remaining stream to the serializer's load before closing the stream.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.files.FileHandle;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.io.VersionedDataSerializer;
import lorvario.util.io.dataio.DataIO;

public class TfxDataIOLoader {

	public TfxDataIOLoader () {

	}

	public void loadVersioned (String filename, VersionedDataSerializer serializer) {
		FileHandle fileHandle = GdxHelper.getFiles().internal(filename);
		DataIO dataIO = new DataIO(fileHandle.read());

		serializer.load(dataIO, (byte)dataIO.readByte());
		dataIO.close();
	}

}
