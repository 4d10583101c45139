package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.StreamUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.debug.SkeletonInfoDump;
import com.esotericsoftware.spine.debug.SkeletonProperty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SkeletonBinary with hooks for skeletons stored in parts: the stream a skeleton is read from
 * (getStream), the input over a stream (getDataInput), what follows the skeleton in its file
 * (readSkeletonEnd), and one animation read from any input (readAnimation, readSingleAnimation).
 * The skeleton itself, with the animations its file lists, is read by the runtime's
 * readSkeletonData(FileHandle).
 */
public class SkeletonBinaryReader extends SkeletonBinary {

	/**
	 * The runtime's reader of one animation body, private in spine-libgdx 3.6.53.1. It adds the
	 * animation to the skeleton data it is given.
	 */
	static final Method readAnimationMethod = findReadAnimationMethod();

	public SkeletonBinaryReader(AttachmentLoader attachmentLoader) {
		super(attachmentLoader);
	}

	public SkeletonBinaryReader(TextureAtlas atlas) {
		super(atlas);
	}

	static Method findReadAnimationMethod() {
		try {
			Method method = SkeletonBinary.class.getDeclaredMethod("readAnimation", DataInput.class, String.class,
					SkeletonData.class);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new GdxRuntimeException("spine runtime without SkeletonBinary.readAnimation", e);
		}
	}

	/**
	 * Reads the skeleton from getStream(file), then readSkeletonEnd reads what follows it in the
	 * same stream; the stream is closed at the end. optimizeCurves is handed to the hooks; this
	 * runtime keeps curves as they are stored. With SkeletonInfoDump.DUMP_ENABLED, the bytes the
	 * runtime reads are kept and measured by dumpSkeleton.
	 */
	public SkeletonData readSkeletonData(FileHandle file, boolean optimizeCurves) {
		InputStream stream = getStream(file);
		final ByteArrayOutputStream dumped = SkeletonInfoDump.DUMP_ENABLED ? new ByteArrayOutputStream() : null;
		// The runtime closes what it reads from, so it gets a view that leaves the stream open. A
		// one-byte buffer never reads ahead, so readSkeletonEnd starts right after the skeleton.
		final BufferedInputStream view = new BufferedInputStream(stream, 1) {
			@Override
			public void close() {
			}

			@Override
			public synchronized int read() throws IOException {
				int b = super.read();
				if (dumped != null && b != -1) {
					dumped.write(b);
				}
				return b;
			}

			@Override
			public synchronized int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (dumped != null && n > 0) {
					dumped.write(b, off, n);
				}
				return n;
			}
		};
		// inside the handle below, "file" would name FileHandle's own field
		final FileHandle source = file;
		try {
			SkeletonData skeletonData = readSkeletonData(new FileHandle(file.path(), file.type()) {
				@Override
				public BufferedInputStream read(int bufferSize) {
					return view;
				}

				@Override
				public String nameWithoutExtension() {
					return source.nameWithoutExtension();
				}

				@Override
				public String toString() {
					return source.toString();
				}
			});
			if (dumped != null) {
				dumpSkeleton(dumped.toByteArray(), skeletonData);
			}
			readSkeletonEnd(skeletonData, optimizeCurves);
			return skeletonData;
		} catch (IOException e) {
			throw new SerializationException("Error reading skeleton file: " + file, e);
		} finally {
			StreamUtils.closeQuietly(stream);
		}
	}

	/**
	 * Measures what the runtime read for skeletonData: the bytes before the animation list go to
	 * header (the runtime reads header, bones, slots, constraints, skins and events in one go), the
	 * list to Animation, with one length per animation. The runtime reads the list itself, so its
	 * start is found from the end: the last offset from which readAnimations reads the skeleton's
	 * animations, by name, to exactly the end.
	 */
	void dumpSkeleton(byte[] bytes, SkeletonData skeletonData) throws IOException {
		for (int start = bytes.length - 1; start >= 0; start--) {
			ByteArrayInputStream rest = new ByteArrayInputStream(bytes, start, bytes.length - start);
			if (readAnimations(getDataInput(rest), skeletonData, false) && rest.available() == 0) {
				DataInput input = getDataInput(SkeletonInfoDump.beginDump(new ByteArrayInputStream(bytes), skeletonData));
				input.readFully(new byte[start]);
				SkeletonInfoDump.dump(SkeletonProperty.header);
				readAnimations(input, skeletonData, true);
				SkeletonInfoDump.endDump();
				return;
			}
		}
		throw new SerializationException("Animation list not found in skeleton: " + skeletonData.getName());
	}

	/**
	 * Reads an animation list (count, then name and body of each) and tells whether it holds
	 * skeletonData's animations in order. With dump, the count goes to Animation and each animation
	 * is dumped after it is read.
	 */
	boolean readAnimations(DataInput input, SkeletonData skeletonData, boolean dump) {
		Array<Animation> animations = skeletonData.getAnimations();
		try {
			if (input.readInt(true) != animations.size) {
				return false;
			}
			if (dump) {
				SkeletonInfoDump.dump(SkeletonProperty.Animation);
			}
			for (int i = 0; i < animations.size; i++) {
				String name = animations.get(i).getName();
				if (!name.equals(input.readString())) {
					return false;
				}
				readSingleAnimation(input, name, getScale(), skeletonData, false);
				if (dump) {
					SkeletonInfoDump.dumpAnimation();
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			// not an animation list
			return false;
		}
	}

	protected InputStream getStream(FileHandle file) {
		return file.read(512);
	}

	/**
	 * Strings are read as skeleton binaries store them: a varint of the UTF-8 byte count plus one
	 * (0 for null), then the bytes.
	 */
	protected DataInput getDataInput(InputStream input) {
		return new DataInput(input) {
			@Override
			public String readString() throws IOException {
				int byteCount = readInt(true);
				if (byteCount == 0) {
					return null;
				}
				byte[] bytes = new byte[byteCount - 1];
				readFully(bytes);
				return new String(bytes, "UTF-8");
			}
		};
	}

	/**
	 * Called after the skeleton is read, with the stream positioned right after it. Reads nothing
	 * here.
	 */
	protected void readSkeletonEnd(SkeletonData skeletonData, boolean optimizeCurves) throws IOException {
	}

	/**
	 * Reads one animation body and adds the animation to skeletonData, for animations stored apart
	 * from the skeleton's own list.
	 */
	protected void readAnimation(DataInput input, String name, SkeletonData skeletonData, boolean optimizeCurves) {
		skeletonData.getAnimations().add(readSingleAnimation(input, name, getScale(), skeletonData, optimizeCurves));
	}

	/**
	 * Reads one animation body against skeletonData's bones, slots, skins, events and constraints,
	 * scaling positions by scale. The animation is returned, not added: it is read into a copy of
	 * skeletonData's lists, so skeletonData is not touched and may be in use meanwhile.
	 */
	protected Animation readSingleAnimation(DataInput input, String name, float scale, SkeletonData skeletonData,
			boolean optimizeCurves) {
		SkeletonData target = new SkeletonData();
		target.setName(skeletonData.getName());
		target.getBones().addAll(skeletonData.getBones());
		target.getSlots().addAll(skeletonData.getSlots());
		target.getSkins().addAll(skeletonData.getSkins());
		target.setDefaultSkin(skeletonData.getDefaultSkin());
		target.getEvents().addAll(skeletonData.getEvents());
		target.getIkConstraints().addAll(skeletonData.getIkConstraints());
		target.getTransformConstraints().addAll(skeletonData.getTransformConstraints());
		target.getPathConstraints().addAll(skeletonData.getPathConstraints());

		float oldScale = getScale();
		setScale(scale);
		try {
			readAnimationMethod.invoke(this, input, name, target);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new SerializationException("Error reading animation: " + name, cause);
		} catch (IllegalAccessException e) {
			throw new GdxRuntimeException(e);
		} finally {
			setScale(oldScale);
		}
		return target.getAnimations().peek();
	}
}
