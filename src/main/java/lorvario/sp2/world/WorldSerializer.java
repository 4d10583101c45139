/*
 * Saves and restores a World snapshot as a flat binary record through DataOutputStream and
 * DataInputStream, optionally gzip-wrapped, and for load Base64-decoded from a PersistentWorld's
 * text. write and read must mirror each other field for field: header, level identity, size, frame
 * and timing values, counters, objs, per-cell data, then scheduled frame tasks. Objs are written
 * in full once and referenced elsewhere by their ref int, cells by their linear index and enums by
 * an ordinal byte, each using -1 for null. write and read store their stream in out or in before
 * the helpers use it, and all of them work on the world field.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lorvario.sp2.level.LevelManager;
import lorvario.util.io.Base64;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.Dir;

public class WorldSerializer extends GenericBean {
	/**
	 * Written as the first int; read accepts only V3, which has the same value.
	 */
	final static int VERSION = 3;
	final static int V3 = 3;

	public boolean compress;
	DataInputStream in;

	public LevelManager levelManager;
	DataOutputStream out;
	World world;

	void write(DataOutputStream out) throws IOException {
		this.out = out;
		out.writeInt(VERSION);
		LevelInfo info = world.levelInfo.get();
		// The level is stored as its set id plus index, not as its contents; read resolves it
		// again through levelManager.
		out.writeUTF(info.level.levelSet.getId());
		out.writeShort(info.index);
		{
			DimensionInt size = world.size;
			out.writeShort(size.width);
			out.writeShort(size.height);
		}
		{
			out.writeInt(world.frame);
			out.writeInt(world.objRefSequence);
		}
		{
			out.writeFloat(world.time.time);
			out.writeFloat(world.normalTime.time);
			out.writeFloat(world.lastFrameTime);
			out.writeFloat(world.nextFrameTime);
			out.writeFloat(world.frameDelay);
		}

		out.writeBoolean(world.firstUpdate);
		out.writeShort(world.infotrons.getInt());
		out.writeBoolean(world.terminalActivated.get());
		out.writeBoolean(world.gravity.get());
		writeEnum(world.murphyPresence.get());
		out.writeInt(world.disks.getInt());
		{
			Array<Obj> objs = world.objs;
			int objCount = objs.size;
			if (log.isDebugEnabled()) {
				log.debug("w:objCount=" + objCount);
			}
			out.writeShort(objCount);
			for (int i = 0; i < objCount; i++) {
				Obj obj = objs.get(i);
				writeObj(obj);
			}
		}
		// Each cell record is 9 bytes in cellsLinear order: an obj info index byte (-1 for none),
		// then the occupying and reserving obj refs. Objs are written before the cells so the
		// reader can resolve these refs.
		Cell[] cells = world.cellsLinear;
		for (Cell cell : cells) {
			out.writeByte(cell.objInfo != null ? cell.objInfo.index : -1);
			writeObjRef(cell.obj);
			writeObjRef(cell.objReserved);
		}
		ArrayList<FrameTask> tasks = world.scheduler.tasks;
		int taskCount = tasks.size();
		if (log.isDebugEnabled()) {
			log.debug("w:tasks=" + taskCount);
		}
		out.writeShort(taskCount);
		for (int i = 0; i < taskCount; i++) {
			FrameTask task = tasks.get(i);
			out.writeInt(task.frame);
			writeEnum(task.type);
			writeCellIndex(task.cell);
			out.writeBoolean(task.createInfotrons);
		}
	}

	/**
	 * Refs are ints with -1 for null and are matched back against obj.ref by readObjRef.
	 */
	void writeObjRef(Obj obj) throws IOException {
		out.writeInt(obj == null ? -1 : obj.ref);
	}

	void read(DataInputStream in) throws IOException {
		this.in = in;
		int version = in.readInt();
		// Every later field depends on the exact layout, so any other version is refused rather
		// than misread.
		if (version != V3) {
			throw new IllegalArgumentException("Invalid version " + version + ", expected " + VERSION);
		}
		String setId = in.readUTF();
		short levelIndex = in.readShort();
		// levelManager must be set; the level info is looked up by set id and index rather than
		// read from the stream.
		LevelInfo info = levelManager.sets.get(setId).getLevel(levelIndex).getLevelInfo();
		world.levelInfo.set(info);
		world.name.set(info.id);

		world.size.width = in.readShort();
		world.size.height = in.readShort();
		world.frame = in.readInt();
		int objRefSequence = in.readInt();
		world.time.time = in.readFloat();
		world.normalTime.time = in.readFloat();
		world.lastFrameTime = in.readFloat();
		world.nextFrameTime = in.readFloat();
		world.frameDelay = in.readFloat();
		world.firstUpdate = in.readBoolean();
		world.infotrons.setInt(in.readShort());
		world.terminalActivated.set(in.readBoolean());
		world.gravity.set(in.readBoolean());
		world.murphyPresence.set(readEnum(MurphyPresence.class));
		world.disks.setInt(in.readInt());
		// Runs after the size is read and before the objs, because readObj resolves its cell
		// fields through world.cellsLinear.
		world.createCells();
		{
			short objCount = in.readShort();
			if (log.isDebugEnabled()) {
				log.debug("r:objCount=" + objCount);
			}
			for (int i = 0; i < objCount; i++) {
				readObj();
			}
		}
		// Assigned after the objs loop, so the saved sequence overrides any value set while
		// createObj ran.
		world.objRefSequence = objRefSequence;
		// Must equal the length of cellsLinear that the writer walked, i.e. the number of 9-byte
		// cell records.
		int cellCount = world.size.getSquare();
		for (int i = 0; i < cellCount; i++) {
			Cell cell = world.cellsLinear[i];
			byte objInfoIndex = in.readByte();
			cell.objInfo = objInfoIndex == -1 ? null : world.worldApi.getObjInfo(objInfoIndex);
			// Resolved against the objs just read; a ref with no matching obj becomes null.
			cell.obj = readObjRef();
			cell.objReserved = readObjRef();
		}
		FrameTaskScheduler scheduler = world.scheduler;
		short taskCount = in.readShort();
		if (log.isDebugEnabled()) {
			log.debug("r:tasks=" + taskCount);
		}
		for (int i = 0; i < taskCount; i++) {
			// Tasks are taken from the scheduler's pool and appended to its task list in the saved
			// order.
			FrameTask task = scheduler.taskPool.get();
			task.frame = in.readInt();
			task.type = readEnum(FrameTaskType.class);
			task.cell = readCell();
			task.createInfotrons = in.readBoolean();
			scheduler.tasks.add(task);
		}
	}

	/**
	 * The field order here must match readObj exactly.
	 */
	void writeObj(Obj obj) throws IOException {
		out.writeByte(obj.info.index);
		out.writeInt(obj.ref);
		out.writeInt(obj.activateFrame);
		writeCellIndex(obj.cell);
		writeCellIndex(obj.moveSourceCell);
		writeCellIndex(obj.moveTargetCell);
		writeCellIndex(obj.rollTargetCell);
		writeCellIndex(obj.reservedCell);
		writeEnum(obj.state);
		writeEnum(obj.dir);
		out.writeBoolean(obj.rotateClockwise);
		out.writeInt(obj.endFrame);
		out.writeInt(obj.frameCount);
		out.writeInt(obj.rollCheckFrame);
		out.writeInt(obj.releaseCellFrame);
		out.writeBoolean(obj.paused);
		out.writeBoolean(obj.createInfotron);
		MurphyObj murphyObj = obj.murphyObj;
		// The reader expects this block exactly when the obj info index is 2, so both conditions
		// must agree for the stream to stay aligned.
		if (murphyObj != null) {
			writeEnum(murphyObj.state);
			out.writeInt(murphyObj.endFrame);
			out.writeInt(murphyObj.frameCount);
			writeEnum(murphyObj.dir);
			// The dir stack length is written as one byte, followed by that many ordinal bytes.
			out.writeByte(murphyObj.dirStack.size);
			for (Dir dir : murphyObj.dirStack) {
				writeEnum(dir);
			}
			out.writeBoolean(murphyObj.hold);
			writeEnum(murphyObj.lastHorzDir);
			out.writeInt(murphyObj.yawnCount);
			out.writeBoolean(murphyObj.dummy);
		}
	}

	Obj readObj() throws IOException {
		byte objInfoIndex = in.readByte();
		if (objInfoIndex == -1) {
			// missing obj info falls back to index 24
			objInfoIndex = 24;
		}
		ObjInfo objInfo = world.worldApi.getObjInfo(objInfoIndex);
		// Creates the obj with a null cell, then overwrites its ref, cells and motion fields from
		// the stream.
		Obj obj = world.createObj(objInfo, null);
		obj.ref = in.readInt();
		obj.activateFrame = in.readInt();
		obj.cell = readCell();
		obj.moveSourceCell = readCell();
		obj.moveTargetCell = readCell();
		obj.rollTargetCell = readCell();
		obj.reservedCell = readCell();
		obj.state = readEnum(ObjState.class);
		obj.dir = readEnum(Dir.class);
		obj.rotateClockwise = in.readBoolean();
		obj.endFrame = in.readInt();
		obj.frameCount = in.readInt();
		obj.rollCheckFrame = in.readInt();
		obj.releaseCellFrame = in.readInt();
		obj.paused = in.readBoolean();
		obj.createInfotron = in.readBoolean();
		// obj info index 2 is Murphy, followed by its own state
		if (objInfoIndex == 2) {
			MurphyObj murphyObj = obj.murphyObj;
			murphyObj.state = readEnum(MurphyState.class);
			murphyObj.endFrame = in.readInt();
			murphyObj.frameCount = in.readInt();
			murphyObj.dir = readEnum(Dir.class);
			{
				byte dirStackSize = in.readByte();
				for (int i = 0; i < dirStackSize; i++) {
					Dir dir = readEnum(Dir.class);
					murphyObj.dirStack.add(dir);
				}
			}
			murphyObj.hold = in.readBoolean();
			murphyObj.lastHorzDir = readEnum(Dir.class);
			murphyObj.yawnCount = in.readInt();
			murphyObj.dummy = in.readBoolean();
			// Only a non-dummy Murphy is registered with the world through setTrueMurphy.
			if (!murphyObj.dummy) {
				world.setTrueMurphy(murphyObj);
			}
		}
		return obj;
	}

	/**
	 * Linear scan over world.objs; both -1 and an unmatched ref give null.
	 */
	Obj readObjRef() throws IOException {
		int objRef = in.readInt();
		if (objRef != -1) {
			Array<Obj> objs = world.objs;
			for (int i = 0; i < objs.size; i++) {
				Obj obj = objs.get(i);
				if (obj.ref == objRef) {
					return obj;
				}
			}
		}
		return null;
	}

	<T extends Enum<?>> T readEnum(Class<T> cl) throws IOException {
		// The byte indexes getEnumConstants directly, so saved data depends on the enum constants
		// keeping their order.
		byte orm = in.readByte();
		if (orm == -1) {
			return null;
		}
		T[] r = cl.getEnumConstants();
		return r[orm];
	}

	Cell readCell() throws IOException {
		short index = in.readShort();
		// A short linear cell index, with -1 for null; world.cellsLinear must already exist.
		return index == -1 ? null : world.cellsLinear[index];
	}

	<T extends Enum<?>> void writeEnum(T value) throws IOException {
		out.writeByte(value == null ? -1 : value.ordinal());
	}

	void writeCellIndex(Cell cell) throws IOException {
		short index = cell == null ? -1 : cell.index;
		out.writeShort(index);
	}

	/**
	 * Any IOException goes to world.handle, and whatever bytes were produced up to that point are
	 * still returned.
	 */
	public byte[] writeBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos;
		if (compress) {
			GZIPOutputStream gzipOs = IOHelper.gzip(baos);
			dos = new DataOutputStream(gzipOs);
		} else {
			dos = new DataOutputStream(baos);
		}
		try {
			write(dos);
		} catch (IOException e) {
			world.handle(e);
		} finally {
			// The stream must be closed before toByteArray so that a gzip stream writes its
			// remaining data and trailer into baos.
			IOHelper.safeClose(dos);
		}
		return baos.toByteArray();
	}

	public void readBytes(byte[] bytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis;
		// compress must match the setting used when the bytes were written, since gzip framing is
		// expected only when it is true.
		if (compress) {
			GZIPInputStream gzipIs = IOHelper.gzip(bais);
			dis = new DataInputStream(gzipIs);
		} else {
			dis = new DataInputStream(bais);
		}
		try {
			read(dis);
		} catch (IOException e) {
			world.handle(e);
		}
	}

	public void load(PersistentWorld pw) {
		try {
			// Any exception, including a Base64 decode error, goes to LangHelper.handleRuntime.
			byte[] bytes = Base64.instance.decode(pw.text);
			readBytes(bytes);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}
}
