/*
 * Converts a fixed set of bean classes to and from a binary stream, each class being identified by
 * a small integer id. The constructor pairs every class with its id. create builds an empty
 * instance for an id. read and write use the same id to pick a pair of private routines that fill
 * or emit that type's fields in a fixed order. Routines for subtypes first call their parent
 * type's routine, so a bean's bytes begin with its ancestors' fields, most often the string id
 * handled by readEntityId/writeEntityId. The stream carries no field names, so each read routine
 * must consume exactly what its matching write routine produced, in the same order and with the
 * same widths.
 */
package lorvario.brainplex.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lorvario.common.api.io.impl.AbstractGeneratedBeanIO;

/**
 * The numbers given to register are the same ones the create, read and write switches test, so
 * moving a class to another id means changing it in every switch that names it, or that id will
 * reach a different routine.
 */
public class sp2BeanIO extends AbstractGeneratedBeanIO {

	/**
	 * Registers 54 classes with ids 1 through 54, one call each in ascending order. Several of
	 * these ids have no case in create, and some also have none in read or write. They are still
	 * registered so that the enum types and parent types have an id.
	 */
	public sp2BeanIO() {
		register(lorvario.util.lang.AbstractEntity.class, 1);
		register(lorvario.util.lang.AbstractIdEntity.class, 2);
		register(lorvario.context.reflect.def.ContextDef.class, 3);
		register(lorvario.context.reflect.def.BeanDef.class, 4);
		register(lorvario.context.reflect.def.ParserDef.class, 5);
		register(lorvario.common.api.layout.LayoutDef.class, 6);
		register(lorvario.common.gdx.api.gdxlayout.model.ActorDef.class, 7);
		register(lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef.class, 8);
		// Touchable is a libGDX enum. Its id has no create, read or write case here, and its
		// values are exchanged only through readEnumConst and writeEnumConst inside the ActorDef
		// routines.
		register(com.badlogic.gdx.scenes.scene2d.Touchable.class, 9);
		register(lorvario.util.math.Dir.class, 10);
		register(lorvario.common.gdx.api.gdxlayout.model.GroupDef.class, 11);
		register(lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef.class, 12);
		register(lorvario.common.gdx.api.gdxlayout.model.StackDef.class, 13);
		register(lorvario.common.gdx.api.gdxlayout.model.table.TableDef.class, 14);
		register(lorvario.common.gdx.api.gdxlayout.model.table.CellDef.class, 15);
		register(lorvario.common.gdx.api.gdxlayout.model.table.RowDef.class, 16);
		register(lorvario.common.gdx.api.gdxlayout.model.table.BoxDef.class, 17);
		register(lorvario.common.gdx.api.gdxlayout.model.table.HBoxDef.class, 18);
		register(lorvario.common.gdx.api.gdxlayout.model.ScrollDef.class, 19);
		register(lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo.class, 20);
		register(com.badlogic.gdx.graphics.Texture.TextureFilter.class, 21);
		register(lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo.class, 22);
		register(lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo.class, 23);
		// IntIntMap.Entry is libGDX's key/value pair with public int fields, which lets the
		// routines below set key and value directly.
		register(com.badlogic.gdx.utils.IntIntMap.Entry.class, 24);
		register(lorvario.sp2.player.cast.CastInfo.class, 25);
		register(lorvario.common.api.clip.model.transform.info.TransformClipInfo.class, 26);
		register(lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo.class, 27);
		register(lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo.class, 28);
		register(lorvario.common.gdx.api.gdxlayout.model.FontFaceDef.class, 29);
		register(lorvario.common.gdx.GameInfo.class, 30);
		register(com.badlogic.gdx.graphics.Pixmap.Format.class, 31);
		register(lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef.class, 32);
		register(lorvario.sp2.level.LevelSetInfo.class, 33);
		register(lorvario.sp2.world.ObjInfo.class, 34);
		register(lorvario.sp2.world.ActivityType.class, 35);
		register(lorvario.sp2.player.PlayerInfo.class, 36);
		register(lorvario.util.math.RectFloat.class, 37);
		register(lorvario.common.gdx.api.render.model.info.AbstractRendererInfo.class, 38);
		register(lorvario.common.gdx.api.render.model.info.TextureRendererInfo.class, 39);
		register(lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo.class, 40);
		register(lorvario.common.gdx.api.render.model.info.CompositeRendererInfo.class, 41);
		register(lorvario.common.gdx.SecurityInfo.class, 42);
		register(lorvario.common.api.billing.model.SkuInfo.class, 43);
		register(lorvario.sp2.ui.Sp2ViewInfo.class, 44);
		register(lorvario.common.api.math.model.ShapesInfo.class, 45);
		register(lorvario.sp2.player.inapps.SupaplexSkuInfo.class, 46);
		register(lorvario.sp2.world.WorldInfo.class, 47);
		register(lorvario.common.gdx.api.gdxlayout.model.ImageDef.class, 48);
		register(lorvario.util.lang.NameHash.class, 49);
		register(lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef.class, 50);
		register(lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef.Type.class, 51);
		register(lorvario.common.gdx.api.gdxlayout.model.LabelDef.class, 52);
		register(lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef.class, 53);
		register(lorvario.common.gdx.api.gdxlayout.model.SliderDef.class, 54);
	}

	/**
	 * Returns a new, unfilled instance for each id listed, and read is then expected to fill it.
	 * For example, create(37) gives a RectFloat, and read(37, bean, in) sets its x, y, w and h
	 * from 16 bytes of the stream.
	 */
	@Override
	protected Object create(int id) {
		switch (id) {
			case 3:
				return new lorvario.context.reflect.def.ContextDef();
			case 4:
				return new lorvario.context.reflect.def.BeanDef();
			case 5:
				return new lorvario.context.reflect.def.ParserDef();
			case 7:
				return new lorvario.common.gdx.api.gdxlayout.model.ActorDef();
			case 8:
				return new lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef();
			case 11:
				return new lorvario.common.gdx.api.gdxlayout.model.GroupDef();
			case 12:
				return new lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef();
			case 13:
				return new lorvario.common.gdx.api.gdxlayout.model.StackDef();
			case 14:
				return new lorvario.common.gdx.api.gdxlayout.model.table.TableDef();
			case 15:
				return new lorvario.common.gdx.api.gdxlayout.model.table.CellDef();
			case 16:
				return new lorvario.common.gdx.api.gdxlayout.model.table.RowDef();
			case 17:
				return new lorvario.common.gdx.api.gdxlayout.model.table.BoxDef();
			case 18:
				return new lorvario.common.gdx.api.gdxlayout.model.table.HBoxDef();
			case 19:
				return new lorvario.common.gdx.api.gdxlayout.model.ScrollDef();
			case 20:
				return new lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo();
			case 22:
				return new lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo();
			case 23:
				return new lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo();
			case 24:
				return new com.badlogic.gdx.utils.IntIntMap.Entry();
			case 25:
				return new lorvario.sp2.player.cast.CastInfo();
			case 26:
				return new lorvario.common.api.clip.model.transform.info.TransformClipInfo();
			case 27:
				return new lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo();
			case 28:
				return new lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo();
			case 29:
				return new lorvario.common.gdx.api.gdxlayout.model.FontFaceDef();
			case 30:
				return new lorvario.common.gdx.GameInfo();
			case 32:
				return new lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef();
			case 33:
				return new lorvario.sp2.level.LevelSetInfo();
			case 34:
				return new lorvario.sp2.world.ObjInfo();
			case 36:
				return new lorvario.sp2.player.PlayerInfo();
			case 37:
				return new lorvario.util.math.RectFloat();
			case 39:
				return new lorvario.common.gdx.api.render.model.info.TextureRendererInfo();
			case 40:
				return new lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo();
			case 41:
				return new lorvario.common.gdx.api.render.model.info.CompositeRendererInfo();
			case 42:
				return new lorvario.common.gdx.SecurityInfo();
			case 43:
				return new lorvario.common.api.billing.model.SkuInfo();
			case 44:
				return new lorvario.sp2.ui.Sp2ViewInfo();
			case 45:
				return new lorvario.common.api.math.model.ShapesInfo();
			case 46:
				return new lorvario.sp2.player.inapps.SupaplexSkuInfo();
			case 47:
				return new lorvario.sp2.world.WorldInfo();
			case 48:
				return new lorvario.common.gdx.api.gdxlayout.model.ImageDef();
			case 49:
				return new lorvario.util.lang.NameHash();
			case 50:
				return new lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef();
			case 52:
				return new lorvario.common.gdx.api.gdxlayout.model.LabelDef();
			case 53:
				return new lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef();
			case 54:
				return new lorvario.common.gdx.api.gdxlayout.model.SliderDef();
			// Ids 1, 2, 6, 9, 10, 21, 31, 35, 38 and 51, plus any unregistered id, land here and
			// yield null, so callers must handle a null result. Ids 2, 6 and 38 still have read
			// and write routines that subtypes build on.
			default:
				return null;
		}
	}
	
	/**
	 * Dispatches on the bean's own type id only. The chosen routine walks up the parent chain by
	 * itself, so one call per bean is enough and a second call for an ancestor id would read the
	 * ancestor's fields twice. Ids 1, 9, 10, 21, 31, 35, 51 and unknown ids have no case: they
	 * consume no bytes and leave the bean unchanged.
	 */
	@Override
	protected void read(int id, Object bean, DataInputStream in) throws IOException {
		switch (id) {
			case 3:
				readContextFields(bean, in);
				break;
			case 4:
				readBeanFields(bean, in);
				break;
			case 5:
				readParserFields(bean, in);
				break;
			case 6:
				readLayoutFields(bean, in);
				break;
			case 7:
				readActorFields(bean, in);
				break;
			case 8:
				readActorTransformFields(bean, in);
				break;
			case 11:
				readGroupFields(bean, in);
				break;
			case 12:
				readWidgetGroupFields(bean, in);
				break;
			case 13:
				readStackFields(bean, in);
				break;
			case 14:
				readTableFields(bean, in);
				break;
			case 15:
				readCellFields(bean, in);
				break;
			case 16:
				readRowFields(bean, in);
				break;
			case 17:
				readBoxFields(bean, in);
				break;
			case 18:
				readHBoxFields(bean, in);
				break;
			case 19:
				readScrollFields(bean, in);
				break;
			// Case 2 sits out of numeric order, which has no effect in a switch. It reads only the
			// entity id string, the same first step most other routines take.
			case 2:
				readEntityId(bean, in);
				break;
			case 20:
				readAtlasPageFields(bean, in);
				break;
			case 22:
				readAtlasRegionFields(bean, in);
				break;
			case 23:
				readAtlasProfileFields(bean, in);
				break;
			case 24:
				readIntIntEntryFields(bean, in);
				break;
			case 25:
				readCastFields(bean, in);
				break;
			case 26:
				readTransformClipFields(bean, in);
				break;
			case 27:
				readTransformClipLayerFields(bean, in);
				break;
			case 28:
				readTransformClipFrameFields(bean, in);
				break;
			case 29:
				readFontFaceFields(bean, in);
				break;
			case 30:
				readGameFields(bean, in);
				break;
			case 32:
				readLabelStyleFields(bean, in);
				break;
			case 33:
				readLevelSetFields(bean, in);
				break;
			case 34:
				readObjFields(bean, in);
				break;
			case 36:
				readPlayerFields(bean, in);
				break;
			case 37:
				readRectFloatFields(bean, in);
				break;
			// Has a read case even though create returns null for 38, so this path only runs on a
			// bean the caller built itself. TextureRendererInfo, ParticleEffectRendererInfo and
			// CompositeRendererInfo reach the same routine through their own read routines.
			case 38:
				readRendererFields(bean, in);
				break;
			case 39:
				readTextureRendererFields(bean, in);
				break;
			case 40:
				readParticleEffectRendererFields(bean, in);
				break;
			case 41:
				readCompositeRendererFields(bean, in);
				break;
			case 42:
				readSecurityFields(bean, in);
				break;
			case 43:
				readSkuFields(bean, in);
				break;
			case 44:
				readSp2ViewFields(bean, in);
				break;
			case 45:
				readShapesFields(bean, in);
				break;
			case 46:
				readSupaplexSkuFields(bean, in);
				break;
			case 47:
				readWorldFields(bean, in);
				break;
			case 48:
				readImageDefFields(bean, in);
				break;
			case 49:
				readNameHashFields(bean, in);
				break;
			case 50:
				readButtonFields(bean, in);
				break;
			case 52:
				readLabelFields(bean, in);
				break;
			case 53:
				readProgressBarFields(bean, in);
				break;
			case 54:
				readSliderFields(bean, in);
				break;
		}
	}

	/**
	 * Mirrors read case for case. An id without a case here writes no bytes and raises no error,
	 * so a missing entry shows up only when a reader later finds the stream misaligned.
	 */
	@Override
	protected void write(int id, Object bean, DataOutputStream out) throws IOException {
		switch (id) {
			case 3:
				writeContextFields(bean, out);
				break;
			case 4:
				writeBeanFields(bean, out);
				break;
			case 5:
				writeParserFields(bean, out);
				break;
			case 6:
				writeLayoutFields(bean, out);
				break;
			case 7:
				writeActorFields(bean, out);
				break;
			case 8:
				writeActorTransformFields(bean, out);
				break;
			case 11:
				writeGroupFields(bean, out);
				break;
			case 12:
				writeWidgetGroupFields(bean, out);
				break;
			case 13:
				writeStackFields(bean, out);
				break;
			case 14:
				writeTableFields(bean, out);
				break;
			case 15:
				writeCellFields(bean, out);
				break;
			case 16:
				writeRowFields(bean, out);
				break;
			case 17:
				writeBoxFields(bean, out);
				break;
			case 18:
				writeHBoxFields(bean, out);
				break;
			case 19:
				writeScrollFields(bean, out);
				break;
			// Writes only the entity id string, matching read case 2.
			case 2:
				writeEntityId(bean, out);
				break;
			case 20:
				writeAtlasPageFields(bean, out);
				break;
			case 22:
				writeAtlasRegionFields(bean, out);
				break;
			case 23:
				writeAtlasProfileFields(bean, out);
				break;
			case 24:
				writeIntIntEntryFields(bean, out);
				break;
			case 25:
				writeCastFields(bean, out);
				break;
			case 26:
				writeTransformClipFields(bean, out);
				break;
			case 27:
				writeTransformClipLayerFields(bean, out);
				break;
			case 28:
				writeTransformClipFrameFields(bean, out);
				break;
			case 29:
				writeFontFaceFields(bean, out);
				break;
			case 30:
				writeGameFields(bean, out);
				break;
			case 32:
				writeLabelStyleFields(bean, out);
				break;
			case 33:
				writeLevelSetFields(bean, out);
				break;
			case 34:
				writeObjFields(bean, out);
				break;
			case 36:
				writePlayerFields(bean, out);
				break;
			case 37:
				writeRectFloatFields(bean, out);
				break;
			case 38:
				writeRendererFields(bean, out);
				break;
			case 39:
				writeTextureRendererFields(bean, out);
				break;
			case 40:
				writeParticleEffectRendererFields(bean, out);
				break;
			case 41:
				writeCompositeRendererFields(bean, out);
				break;
			case 42:
				writeSecurityFields(bean, out);
				break;
			case 43:
				writeSkuFields(bean, out);
				break;
			case 44:
				writeSp2ViewFields(bean, out);
				break;
			case 45:
				writeShapesFields(bean, out);
				break;
			case 46:
				writeSupaplexSkuFields(bean, out);
				break;
			case 47:
				writeWorldFields(bean, out);
				break;
			case 48:
				writeImageDefFields(bean, out);
				break;
			case 49:
				writeNameHashFields(bean, out);
				break;
			case 50:
				writeButtonFields(bean, out);
				break;
			case 52:
				writeLabelFields(bean, out);
				break;
			case 53:
				writeProgressBarFields(bean, out);
				break;
			case 54:
				writeSliderFields(bean, out);
				break;
		}
	}

	/** lorvario.util.lang.AbstractIdEntity ***************************************/

	private void readEntityId(Object bean, DataInputStream in) throws IOException {
		// The cast runs before anything is read, so every routine that starts by calling this one
		// needs a bean extending AbstractIdEntity. Otherwise a ClassCastException is thrown and
		// the stream stays untouched.
		lorvario.util.lang.AbstractIdEntity b = (lorvario.util.lang.AbstractIdEntity)bean;
		// For every type whose chain reaches here, this string is the first item in the bean's
		// bytes, ahead of all fields of the subtype.
		b.id = readString(in);
	}
	
	/**
	 * Counterpart of readEntityId: emits the id string first, so subtype writers must call this
	 * before their own fields, just as the readers do.
	 */
	private void writeEntityId(Object bean, DataOutputStream out) throws IOException {
		lorvario.util.lang.AbstractIdEntity b = (lorvario.util.lang.AbstractIdEntity)bean;
		writeString(out, b.id);
	}
	
	/** lorvario.context.reflect.def.ContextDef ***************************************/

	private void readContextFields(Object bean, DataInputStream in) throws IOException {
		// The id comes before the three lists, and the lists follow in beans, imports, parsers
		// order. The writer keeps the same order, so swapping two of these lines on one side only
		// would put one list's contents into another field.
		readEntityId(bean, in);
		lorvario.context.reflect.def.ContextDef b = (lorvario.context.reflect.def.ContextDef)bean;
		b.beans = readArrayList(in);
		b.imports = readArrayList(in);
		b.parsers = readArrayList(in);
	}
	
	private void writeContextFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.context.reflect.def.ContextDef b = (lorvario.context.reflect.def.ContextDef)bean;
		writeArrayList(out, b.beans);
		writeArrayList(out, b.imports);
		writeArrayList(out, b.parsers);
	}
	
	/** lorvario.context.reflect.def.BeanDef ***************************************/

	private void readBeanFields(Object bean, DataInputStream in) throws IOException {
		readEntityId(bean, in);
		lorvario.context.reflect.def.BeanDef b = (lorvario.context.reflect.def.BeanDef)bean;
		b.className = readString(in);
		// lazy is read through the boxed helper, while singleton is a primitive that
		// DataInputStream reads as exactly one byte. Turning a primitive field into a boxed one
		// changes its encoding, so both sides must change together.
		b.lazy = readBooleanObject(in);
		b.singleton = in.readBoolean();
	}
	
	private void writeBeanFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.context.reflect.def.BeanDef b = (lorvario.context.reflect.def.BeanDef)bean;
		writeString(out, b.className);
		writeBooleanObject(out, b.lazy);
		out.writeBoolean(b.singleton);
	}
	
	/** lorvario.context.reflect.def.ParserDef ***************************************/

	private void readParserFields(Object bean, DataInputStream in) throws IOException {
		// ParserDef does not chain through readEntityId, so its bytes start directly with the ref
		// string and no id string comes before it.
		lorvario.context.reflect.def.ParserDef b = (lorvario.context.reflect.def.ParserDef)bean;
		b.ref = readString(in);
		// The type field is a Class value exchanged through the base helpers readClass and
		// writeClass, which must stay paired with each other.
		b.type = readClass(in);
	}
	
	/**
	 * Writes ref and then type, the same order readParserFields reads them.
	 */
	private void writeParserFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.context.reflect.def.ParserDef b = (lorvario.context.reflect.def.ParserDef)bean;
		writeString(out, b.ref);
		writeClass(out, b.type);
	}
	
	/** lorvario.common.api.layout.LayoutDef ***************************************/

	private void readLayoutFields(Object bean, DataInputStream in) throws IOException {
		// LayoutDef adds no fields of its own beyond the id. It keeps its own routine because
		// readActorFields chains through it, so any field added here would shift the bytes of
		// every actor-derived type that follows.
		readEntityId(bean, in);
	}
	
	private void writeLayoutFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.ActorDef ***************************************/

	private void readActorFields(Object bean, DataInputStream in) throws IOException {
		// After the id come four floats of 4 bytes each: x, y, width and height, 16 bytes in all.
		// Then come the nested transform and the optional boxed and enum values, in the order
		// listed.
		readLayoutFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.ActorDef b = (lorvario.common.gdx.api.gdxlayout.model.ActorDef)bean;
		b.x = in.readFloat();
		b.y = in.readFloat();
		b.width = in.readFloat();
		b.height = in.readFloat();
		// The nested transform is read as a general object and cast. If the stream holds another
		// registered type at this point, the cast throws ClassCastException.
		b.transform = (lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef)readObject(in);
		b.visible = readBooleanObject(in);
		// The enum class is passed to the helper along with the stream, so each enum field is
		// decoded against its own type, here Touchable and below Dir.
		b.touchable = (com.badlogic.gdx.scenes.scene2d.Touchable)readEnumConst(in, com.badlogic.gdx.scenes.scene2d.Touchable.class);
		b.color = readIntObject(in);
		b.slide = (lorvario.util.math.Dir)readEnumConst(in, lorvario.util.math.Dir.class);
		b.slideNoAlpha = readBooleanObject(in);
		// anchors is an array of Dir values, decoded by the enum array helper with the same class
		// that writeActorFields passes to writeEnumArray.
		b.anchors = readEnumArray(in, lorvario.util.math.Dir.class);
		b.fit = readBooleanObject(in);
	}
	
	/**
	 * Emits exactly the sequence readActorFields consumes: layout part, four floats, transform,
	 * visible, touchable, color, slide, slideNoAlpha, anchors, fit.
	 */
	private void writeActorFields(Object bean, DataOutputStream out) throws IOException {
		writeLayoutFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.ActorDef b = (lorvario.common.gdx.api.gdxlayout.model.ActorDef)bean;
		out.writeFloat(b.x);
		out.writeFloat(b.y);
		out.writeFloat(b.width);
		out.writeFloat(b.height);
		// writeObject handles the nested ActorTransformDef, pairing with the readObject call in
		// readActorFields.
		writeObject(out, b.transform);
		writeBooleanObject(out, b.visible);
		writeEnumConst(out, b.touchable, com.badlogic.gdx.scenes.scene2d.Touchable.class);
		writeIntObject(out, b.color);
		writeEnumConst(out, b.slide, lorvario.util.math.Dir.class);
		writeBooleanObject(out, b.slideNoAlpha);
		writeEnumArray(out, b.anchors, lorvario.util.math.Dir.class);
		writeBooleanObject(out, b.fit);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef ***************************************/

	private void readActorTransformFields(Object bean, DataInputStream in) throws IOException {
		// ActorTransformDef carries no id and no parent part: it is five floats, 20 bytes, in the
		// order scaleX, scaleY, rotation, originX, originY.
		lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef b = (lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef)bean;
		b.scaleX = in.readFloat();
		b.scaleY = in.readFloat();
		b.rotation = in.readFloat();
		b.originX = in.readFloat();
		b.originY = in.readFloat();
	}
	
	/**
	 * Must keep the same five-float order as readActorTransformFields, since the reader has no way
	 * to tell the floats apart.
	 */
	private void writeActorTransformFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef b = (lorvario.common.gdx.api.gdxlayout.model.ActorTransformDef)bean;
		out.writeFloat(b.scaleX);
		out.writeFloat(b.scaleY);
		out.writeFloat(b.rotation);
		out.writeFloat(b.originX);
		out.writeFloat(b.originY);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.GroupDef ***************************************/

	private void readGroupFields(Object bean, DataInputStream in) throws IOException {
		// Reads the full actor part first, then children, contentAlignCenterH, clip and effect.
		// The widget group, table, scroll and progress bar routines all build on this one.
		readActorFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.GroupDef b = (lorvario.common.gdx.api.gdxlayout.model.GroupDef)bean;
		b.children = readArrayList(in);
		b.contentAlignCenterH = readIntObject(in);
		b.clip = readBooleanObject(in);
		b.effect = readString(in);
	}
	
	/**
	 * Writes the actor part first, matching the call order in readGroupFields.
	 */
	private void writeGroupFields(Object bean, DataOutputStream out) throws IOException {
		writeActorFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.GroupDef b = (lorvario.common.gdx.api.gdxlayout.model.GroupDef)bean;
		writeArrayList(out, b.children);
		writeIntObject(out, b.contentAlignCenterH);
		writeBooleanObject(out, b.clip);
		writeString(out, b.effect);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef ***************************************/

	private void readWidgetGroupFields(Object bean, DataInputStream in) throws IOException {
		readGroupFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef b = (lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef)bean;
		// pack is the only field WidgetGroupDef adds: a single boolean byte that follows the
		// group's effect string.
		b.pack = in.readBoolean();
	}
	
	private void writeWidgetGroupFields(Object bean, DataOutputStream out) throws IOException {
		writeGroupFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef b = (lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef)bean;
		out.writeBoolean(b.pack);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.StackDef ***************************************/

	private void readStackFields(Object bean, DataInputStream in) throws IOException {
		// StackDef adds nothing, so a StackDef's bytes are laid out exactly like a
		// WidgetGroupDef's.
		readWidgetGroupFields(bean, in);
	}
	
	private void writeStackFields(Object bean, DataOutputStream out) throws IOException {
		writeWidgetGroupFields(bean, out);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.TableDef ***************************************/

	private void readTableFields(Object bean, DataInputStream in) throws IOException {
		// TableDef bytes are the widget group part followed by debug, defaults, clip, rows and
		// four strings. The box, horizontal box and button routines all reuse this chain
		// unchanged.
		readWidgetGroupFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.table.TableDef b = (lorvario.common.gdx.api.gdxlayout.model.table.TableDef)bean;
		b.debug = readBooleanObject(in);
		// The table's default cell is a nested CellDef read as an object. A different type in the
		// stream at this point makes the cast throw ClassCastException.
		b.defaults = (lorvario.common.gdx.api.gdxlayout.model.table.CellDef)readObject(in);
		// For a table chain the stream carries a clip value twice: once inside the group part and
		// again here. writeTableFields emits both in the matching positions.
		b.clip = readBooleanObject(in);
		b.rows = readArrayList(in);
		// The four strings are read in the order backgroundPatch, skin, style, backgroundDrawable,
		// and the writer's order must stay identical.
		b.backgroundPatch = readString(in);
		b.skin = readString(in);
		b.style = readString(in);
		b.backgroundDrawable = readString(in);
	}
	
	/**
	 * Writes the widget group part first, then the table fields in the same order readTableFields
	 * uses.
	 */
	private void writeTableFields(Object bean, DataOutputStream out) throws IOException {
		writeWidgetGroupFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.table.TableDef b = (lorvario.common.gdx.api.gdxlayout.model.table.TableDef)bean;
		writeBooleanObject(out, b.debug);
		writeObject(out, b.defaults);
		writeBooleanObject(out, b.clip);
		writeArrayList(out, b.rows);
		writeString(out, b.backgroundPatch);
		writeString(out, b.skin);
		writeString(out, b.style);
		writeString(out, b.backgroundDrawable);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.CellDef ***************************************/

	private void readCellFields(Object bean, DataInputStream in) throws IOException {
		// CellDef carries neither an id nor a parent part, so its bytes start with the fill
		// string. The count and order of the 25 fields that follow must match writeCellFields
		// exactly.
		lorvario.common.gdx.api.gdxlayout.model.table.CellDef b = (lorvario.common.gdx.api.gdxlayout.model.table.CellDef)bean;
		b.fill = readString(in);
		b.expand = readString(in);
		b.align = readString(in);
		// colspan and space go through the int helper, while the padding, the four side spacings
		// and the sizes go through the float helper. The writer uses the same helper for each
		// field, so changing a field's type means changing both sides.
		b.colspan = readIntObject(in);
		b.pad = readFloatObject(in);
		b.padBottom = readFloatObject(in);
		b.padTop = readFloatObject(in);
		b.padLeft = readFloatObject(in);
		b.padRight = readFloatObject(in);
		b.space = readIntObject(in);
		b.spaceBottom = readFloatObject(in);
		b.spaceTop = readFloatObject(in);
		b.spaceLeft = readFloatObject(in);
		b.spaceRight = readFloatObject(in);
		b.width = readFloatObject(in);
		b.height = readFloatObject(in);
		b.widthPercent = readFloatObject(in);
		b.heightPercent = readFloatObject(in);
		// sizeToActor is the one primitive in CellDef, read as a single byte with no null form.
		b.sizeToActor = in.readBoolean();
		b.child = readString(in);
		// A cell holds both a single nested ActorDef and an array of them. The array helper
		// receives ActorDef.class, the same class writeCellFields gives writeArray.
		b.childActor = (lorvario.common.gdx.api.gdxlayout.model.ActorDef)readObject(in);
		b.children = readArray(in, lorvario.common.gdx.api.gdxlayout.model.ActorDef.class);
		b.text = readString(in);
		b.skin = readString(in);
		b.style = readString(in);
	}
	
	/**
	 * Field-for-field mirror of readCellFields, including the int helper used for colspan and
	 * space.
	 */
	private void writeCellFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.common.gdx.api.gdxlayout.model.table.CellDef b = (lorvario.common.gdx.api.gdxlayout.model.table.CellDef)bean;
		writeString(out, b.fill);
		writeString(out, b.expand);
		writeString(out, b.align);
		writeIntObject(out, b.colspan);
		writeFloatObject(out, b.pad);
		writeFloatObject(out, b.padBottom);
		writeFloatObject(out, b.padTop);
		writeFloatObject(out, b.padLeft);
		writeFloatObject(out, b.padRight);
		writeIntObject(out, b.space);
		writeFloatObject(out, b.spaceBottom);
		writeFloatObject(out, b.spaceTop);
		writeFloatObject(out, b.spaceLeft);
		writeFloatObject(out, b.spaceRight);
		writeFloatObject(out, b.width);
		writeFloatObject(out, b.height);
		writeFloatObject(out, b.widthPercent);
		writeFloatObject(out, b.heightPercent);
		out.writeBoolean(b.sizeToActor);
		writeString(out, b.child);
		writeObject(out, b.childActor);
		writeArray(out, b.children, lorvario.common.gdx.api.gdxlayout.model.ActorDef.class);
		writeString(out, b.text);
		writeString(out, b.skin);
		writeString(out, b.style);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.RowDef ***************************************/

	private void readRowFields(Object bean, DataInputStream in) throws IOException {
		// RowDef consists only of its cells list, with no id and no parent part.
		lorvario.common.gdx.api.gdxlayout.model.table.RowDef b = (lorvario.common.gdx.api.gdxlayout.model.table.RowDef)bean;
		b.cells = readArrayList(in);
	}
	
	private void writeRowFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.common.gdx.api.gdxlayout.model.table.RowDef b = (lorvario.common.gdx.api.gdxlayout.model.table.RowDef)bean;
		writeArrayList(out, b.cells);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.BoxDef ***************************************/

	private void readBoxFields(Object bean, DataInputStream in) throws IOException {
		// BoxDef adds nothing to TableDef. HBoxDef adds nothing to BoxDef, so an HBoxDef stream
		// holds the id, the actor part, the group part, pack, and then the table part.
		readTableFields(bean, in);
	}
	
	private void writeBoxFields(Object bean, DataOutputStream out) throws IOException {
		writeTableFields(bean, out);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.HBoxDef ***************************************/

	private void readHBoxFields(Object bean, DataInputStream in) throws IOException {
		// Delegates to readBoxFields, which delegates to readTableFields, so HBoxDef, BoxDef and
		// TableDef beans are decoded identically.
		readBoxFields(bean, in);
	}
	
	private void writeHBoxFields(Object bean, DataOutputStream out) throws IOException {
		writeBoxFields(bean, out);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.ScrollDef ***************************************/

	private void readScrollFields(Object bean, DataInputStream in) throws IOException {
		// ScrollDef builds on readGroupFields, not readWidgetGroupFields, so unlike a table its
		// bytes contain no pack byte between the group part and skin.
		readGroupFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.ScrollDef b = (lorvario.common.gdx.api.gdxlayout.model.ScrollDef)bean;
		b.skin = readString(in);
		b.style = readString(in);
	}
	
	/**
	 * Writes the group part, then skin and style, matching readScrollFields.
	 */
	private void writeScrollFields(Object bean, DataOutputStream out) throws IOException {
		writeGroupFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.ScrollDef b = (lorvario.common.gdx.api.gdxlayout.model.ScrollDef)bean;
		writeString(out, b.skin);
		writeString(out, b.style);
	}
	
	/** lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo ***************************************/

	private void readAtlasPageFields(Object bean, DataInputStream in) throws IOException {
		// After the id come the format string, two 4-byte ints w and h, two TextureFilter values
		// (min, then mag), and the region array.
		readEntityId(bean, in);
		lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo)bean;
		b.format = readString(in);
		b.w = in.readInt();
		b.h = in.readInt();
		// Both filters go through the same helper with TextureFilter.class, so only their position
		// tells min and mag apart. Swapping the two lines on one side would swap the filters.
		b.filterMin = (com.badlogic.gdx.graphics.Texture.TextureFilter)readEnumConst(in, com.badlogic.gdx.graphics.Texture.TextureFilter.class);
		b.filterMag = (com.badlogic.gdx.graphics.Texture.TextureFilter)readEnumConst(in, com.badlogic.gdx.graphics.Texture.TextureFilter.class);
		// Regions are read with AtlasRegionInfo.class as the element type, pairing with writeArray
		// in writeAtlasPageFields.
		b.regions = readArray(in, lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo.class);
	}
	
	private void writeAtlasPageFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasPageInfo)bean;
		writeString(out, b.format);
		out.writeInt(b.w);
		out.writeInt(b.h);
		writeEnumConst(out, b.filterMin, com.badlogic.gdx.graphics.Texture.TextureFilter.class);
		writeEnumConst(out, b.filterMag, com.badlogic.gdx.graphics.Texture.TextureFilter.class);
		writeArray(out, b.regions, lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo.class);
	}
	
	/** lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo ***************************************/

	private void readAtlasRegionFields(Object bean, DataInputStream in) throws IOException {
		// After the id come five ints of 4 bytes each: regionHash, x, y, w and h, 20 bytes in all.
		// The split int array follows them.
		readEntityId(bean, in);
		lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo)bean;
		b.regionHash = in.readInt();
		b.x = in.readInt();
		b.y = in.readInt();
		b.w = in.readInt();
		b.h = in.readInt();
		// split goes through the int array helper, so its length is handled by readIntArray and
		// writeIntArray and not by this routine.
		b.split = readIntArray(in);
	}
	
	private void writeAtlasRegionFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasRegionInfo)bean;
		out.writeInt(b.regionHash);
		out.writeInt(b.x);
		out.writeInt(b.y);
		out.writeInt(b.w);
		out.writeInt(b.h);
		writeIntArray(out, b.split);
	}
	
	/** lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo ***************************************/

	private void readAtlasProfileFields(Object bean, DataInputStream in) throws IOException {
		// After the id come the scale float, the pages string array and two IntIntMaps,
		// regionToPage first and aliasToMaster second.
		readEntityId(bean, in);
		lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo)bean;
		b.scale = in.readFloat();
		b.pages = readStringArray(in);
		b.regionToPage = readIntIntMap(in);
		b.aliasToMaster = readIntIntMap(in);
	}
	
	/**
	 * Keeps the same order as readAtlasProfileFields. The two maps share one helper and a type, so
	 * only their position separates them.
	 */
	private void writeAtlasProfileFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo b = (lorvario.common.gdx.api.graphics.atlas.AtlasProfileInfo)bean;
		out.writeFloat(b.scale);
		writeStringArray(out, b.pages);
		writeIntIntMap(out, b.regionToPage);
		writeIntIntMap(out, b.aliasToMaster);
	}
	
	/** com.badlogic.gdx.utils.IntIntMap.Entry ***************************************/

	private void readIntIntEntryFields(Object bean, DataInputStream in) throws IOException {
		// An IntIntMap.Entry is 8 bytes with no id: key first, then value. For example, key 5 and
		// value 9 become the ints 5 and 9 in that order.
		com.badlogic.gdx.utils.IntIntMap.Entry b = (com.badlogic.gdx.utils.IntIntMap.Entry)bean;
		b.key = in.readInt();
		b.value = in.readInt();
	}
	
	private void writeIntIntEntryFields(Object bean, DataOutputStream out) throws IOException {
		com.badlogic.gdx.utils.IntIntMap.Entry b = (com.badlogic.gdx.utils.IntIntMap.Entry)bean;
		out.writeInt(b.key);
		out.writeInt(b.value);
	}
	
	/** lorvario.sp2.player.cast.CastInfo ***************************************/

	private void readCastFields(Object bean, DataInputStream in) throws IOException {
		// After the id come the name string, the text string and the showIds string array, in that
		// order.
		readEntityId(bean, in);
		lorvario.sp2.player.cast.CastInfo b = (lorvario.sp2.player.cast.CastInfo)bean;
		b.name = readString(in);
		b.text = readString(in);
		b.showIds = readStringArray(in);
	}
	
	private void writeCastFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.player.cast.CastInfo b = (lorvario.sp2.player.cast.CastInfo)bean;
		writeString(out, b.name);
		writeString(out, b.text);
		writeStringArray(out, b.showIds);
	}
	
	/** lorvario.common.api.clip.model.transform.info.TransformClipInfo ***************************************/

	private void readTransformClipFields(Object bean, DataInputStream in) throws IOException {
		// A transform clip is its id followed by an array of layers, read with
		// TransformClipLayerInfo.class as the element type.
		readEntityId(bean, in);
		lorvario.common.api.clip.model.transform.info.TransformClipInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipInfo)bean;
		b.layers = readArray(in, lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo.class);
	}
	
	private void writeTransformClipFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.api.clip.model.transform.info.TransformClipInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipInfo)bean;
		writeArray(out, b.layers, lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo.class);
	}
	
	/** lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo ***************************************/

	private void readTransformClipLayerFields(Object bean, DataInputStream in) throws IOException {
		// A layer is its id, the atlas and region strings, and then an array of frames read with
		// TransformClipFrameInfo.class.
		readEntityId(bean, in);
		lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo)bean;
		b.atlas = readString(in);
		b.region = readString(in);
		b.frames = readArray(in, lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo.class);
	}
	
	private void writeTransformClipLayerFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo)bean;
		writeString(out, b.atlas);
		writeString(out, b.region);
		writeArray(out, b.frames, lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo.class);
	}
	
	/** lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo ***************************************/

	private void readTransformClipFrameFields(Object bean, DataInputStream in) throws IOException {
		// After the id come eleven floats, 44 bytes: duration, trX, trY, scX, scY, shX, shY,
		// alpha, red, green and blue. Then come the region string and two boolean bytes, hidden
		// and stat.
		readEntityId(bean, in);
		lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo)bean;
		b.duration = in.readFloat();
		b.trX = in.readFloat();
		b.trY = in.readFloat();
		b.scX = in.readFloat();
		b.scY = in.readFloat();
		b.shX = in.readFloat();
		b.shY = in.readFloat();
		b.alpha = in.readFloat();
		b.red = in.readFloat();
		b.green = in.readFloat();
		b.blue = in.readFloat();
		b.region = readString(in);
		b.hidden = in.readBoolean();
		b.stat = in.readBoolean();
	}
	
	/**
	 * Must keep the eleven-float order of readTransformClipFrameFields, since all eleven are bare
	 * floats and any reordering would silently mix up the transform and colour values.
	 */
	private void writeTransformClipFrameFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo b = (lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo)bean;
		out.writeFloat(b.duration);
		out.writeFloat(b.trX);
		out.writeFloat(b.trY);
		out.writeFloat(b.scX);
		out.writeFloat(b.scY);
		out.writeFloat(b.shX);
		out.writeFloat(b.shY);
		out.writeFloat(b.alpha);
		out.writeFloat(b.red);
		out.writeFloat(b.green);
		out.writeFloat(b.blue);
		writeString(out, b.region);
		out.writeBoolean(b.hidden);
		out.writeBoolean(b.stat);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.FontFaceDef ***************************************/

	private void readFontFaceFields(Object bean, DataInputStream in) throws IOException {
		// FontFaceDef has no fields of its own in this format beyond the entity id.
		readEntityId(bean, in);
	}
	
	private void writeFontFaceFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
	}
	
	/** lorvario.common.gdx.GameInfo ***************************************/

	private void readGameFields(Object bean, DataInputStream in) throws IOException {
		// GameInfo carries no id and starts with the appId and appPackage strings. The rest mixes
		// bare ints, floats and booleans with boxed, string, enum and string array values, in a
		// fixed order.
		lorvario.common.gdx.GameInfo b = (lorvario.common.gdx.GameInfo)bean;
		b.appId = readString(in);
		b.appPackage = readString(in);
		b.width = in.readInt();
		b.height = in.readInt();
		b.keepAspectRatio = in.readBoolean();
		b.keepWidth = in.readBoolean();
		b.maxRatio = in.readFloat();
		b.fontsLinearFilter = in.readBoolean();
		b.defaultSkin = readString(in);
		// ninePatchScale goes through the boxed float helper, while maxRatio and the timing floats
		// are bare 4-byte floats.
		b.ninePatchScale = readFloatObject(in);
		b.fontCharacters = readString(in);
		// Pixmap.Format is a libGDX enum, decoded with its own class passed to readEnumConst.
		b.fontsTextureFormat = (com.badlogic.gdx.graphics.Pixmap.Format)readEnumConst(in, com.badlogic.gdx.graphics.Pixmap.Format.class);
		b.fontsTextureWidth = in.readInt();
		b.fontsTextureHeight = in.readInt();
		b.defaultLanguage = readString(in);
		b.supportedLanguages = readStringArray(in);
		b.atlasParticles = readString(in);
		b.dialogFadeTime = in.readFloat();
		b.labelFitScaleMin = in.readFloat();
		b.labelFitScaleStep = in.readFloat();
		b.buttonAnimationDelay = in.readFloat();
		b.buttonVisualPressedDuration = in.readFloat();
		// localizaionPackages, spelled as the field is, is the last item. Anything added after it
		// must be appended in the same place in writeGameFields.
		b.localizaionPackages = readStringArray(in);
	}
	
	/**
	 * Writes the fields in exactly the order readGameFields reads them, from appId through
	 * localizaionPackages.
	 */
	private void writeGameFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.common.gdx.GameInfo b = (lorvario.common.gdx.GameInfo)bean;
		writeString(out, b.appId);
		writeString(out, b.appPackage);
		out.writeInt(b.width);
		out.writeInt(b.height);
		out.writeBoolean(b.keepAspectRatio);
		out.writeBoolean(b.keepWidth);
		out.writeFloat(b.maxRatio);
		out.writeBoolean(b.fontsLinearFilter);
		writeString(out, b.defaultSkin);
		writeFloatObject(out, b.ninePatchScale);
		writeString(out, b.fontCharacters);
		writeEnumConst(out, b.fontsTextureFormat, com.badlogic.gdx.graphics.Pixmap.Format.class);
		out.writeInt(b.fontsTextureWidth);
		out.writeInt(b.fontsTextureHeight);
		writeString(out, b.defaultLanguage);
		writeStringArray(out, b.supportedLanguages);
		writeString(out, b.atlasParticles);
		out.writeFloat(b.dialogFadeTime);
		out.writeFloat(b.labelFitScaleMin);
		out.writeFloat(b.labelFitScaleStep);
		out.writeFloat(b.buttonAnimationDelay);
		out.writeFloat(b.buttonVisualPressedDuration);
		writeStringArray(out, b.localizaionPackages);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef ***************************************/

	private void readLabelStyleFields(Object bean, DataInputStream in) throws IOException {
		// Both fontFace and fontFaceHash are stored as given. No hash is computed from the name
		// here, so the two values are kept consistent only by whoever fills the bean before
		// writing.
		readEntityId(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef b = (lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef)bean;
		b.fontFace = readString(in);
		b.fontFaceHash = in.readInt();
		b.fontSize = in.readInt();
		// fontColor, borderColor and shadowColor use the boxed long helper, border and the shadow
		// offsets use the boxed float helper, and fontSize and lineSpacing are bare ints.
		b.fontColor = readLongObject(in);
		b.borderColor = readLongObject(in);
		b.border = readFloatObject(in);
		b.shadowColor = readLongObject(in);
		b.shadowX = readFloatObject(in);
		b.shadowY = readFloatObject(in);
		b.lineSpacing = in.readInt();
	}
	
	/**
	 * Emits the same sequence readLabelStyleFields consumes, ending with the bare lineSpacing int.
	 */
	private void writeLabelStyleFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef b = (lorvario.common.gdx.api.gdxlayout.model.LabelStyleDef)bean;
		writeString(out, b.fontFace);
		out.writeInt(b.fontFaceHash);
		out.writeInt(b.fontSize);
		writeLongObject(out, b.fontColor);
		writeLongObject(out, b.borderColor);
		writeFloatObject(out, b.border);
		writeLongObject(out, b.shadowColor);
		writeFloatObject(out, b.shadowX);
		writeFloatObject(out, b.shadowY);
		out.writeInt(b.lineSpacing);
	}
	
	/** lorvario.sp2.level.LevelSetInfo ***************************************/

	private void readLevelSetFields(Object bean, DataInputStream in) throws IOException {
		// After the id come the size int and then the name string. The writer keeps the int before
		// the string.
		readEntityId(bean, in);
		lorvario.sp2.level.LevelSetInfo b = (lorvario.sp2.level.LevelSetInfo)bean;
		b.size = in.readInt();
		b.name = readString(in);
	}
	
	private void writeLevelSetFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.level.LevelSetInfo b = (lorvario.sp2.level.LevelSetInfo)bean;
		out.writeInt(b.size);
		writeString(out, b.name);
	}
	
	/** lorvario.sp2.world.ObjInfo ***************************************/

	private void readObjFields(Object bean, DataInputStream in) throws IOException {
		// After the id come a single-byte index, a boxed char code, an ActivityType enum, and then
		// bare booleans and ints in the order listed, with one Dir array between edible and
		// updatePriority.
		readEntityId(bean, in);
		lorvario.sp2.world.ObjInfo b = (lorvario.sp2.world.ObjInfo)bean;
		// DataInputStream.readByte returns a signed value from -128 to 127, so only indexes in
		// that range come back unchanged.
		b.index = in.readByte();
		// code goes through the boxed char helper, unlike emptyCellCode in WorldInfo, which is a
		// bare two-byte char.
		b.code = readCharObject(in);
		b.activityType = (lorvario.sp2.world.ActivityType)readEnumConst(in, lorvario.sp2.world.ActivityType.class);
		b.undestructible = in.readBoolean();
		b.gravityDelay = in.readInt();
		b.detonating = in.readBoolean();
		b.explosive = in.readBoolean();
		b.releaseCellBeforeMoveEnd = in.readInt();
		b.unstable = in.readBoolean();
		b.pushable = in.readBoolean();
		b.edible = in.readBoolean();
		// portDirs is a Dir array decoded with the same enum array helper that ActorDef.anchors
		// uses.
		b.portDirs = readEnumArray(in, lorvario.util.math.Dir.class);
		b.updatePriority = in.readInt();
		b.explosionDelay = in.readInt();
	}
	
	private void writeObjFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.world.ObjInfo b = (lorvario.sp2.world.ObjInfo)bean;
		// writeByte keeps only the low 8 bits of its argument. An index of 200, for example, would
		// be read back as -56.
		out.writeByte(b.index);
		writeCharObject(out, b.code);
		writeEnumConst(out, b.activityType, lorvario.sp2.world.ActivityType.class);
		out.writeBoolean(b.undestructible);
		out.writeInt(b.gravityDelay);
		out.writeBoolean(b.detonating);
		out.writeBoolean(b.explosive);
		out.writeInt(b.releaseCellBeforeMoveEnd);
		out.writeBoolean(b.unstable);
		out.writeBoolean(b.pushable);
		out.writeBoolean(b.edible);
		writeEnumArray(out, b.portDirs, lorvario.util.math.Dir.class);
		out.writeInt(b.updatePriority);
		out.writeInt(b.explosionDelay);
	}
	
	/** lorvario.sp2.player.PlayerInfo ***************************************/

	private void readPlayerFields(Object bean, DataInputStream in) throws IOException {
		// After the id, PlayerInfo is a sequence of ints, strings, two floats and one nested
		// RectFloat. Their order must match writePlayerFields entry for entry.
		readEntityId(bean, in);
		lorvario.sp2.player.PlayerInfo b = (lorvario.sp2.player.PlayerInfo)bean;
		b.maxSkipLevels = in.readInt();
		b.customInputLayoutLocation = readString(in);
		// The default button bounds are a nested RectFloat read as an object and cast. Any other
		// type at this point throws ClassCastException.
		b.customInputButtonDefaultBounds = (lorvario.util.math.RectFloat)readObject(in);
		b.customInputMaxButtons = in.readInt();
		b.googlePlayAppPageUrl = readString(in);
		b.yarmoshLink = readString(in);
		b.installAppExtraSkipsPageUrl = readString(in);
		b.installAppExtraSkipsId = readString(in);
		b.installAppExtraSkips = in.readInt();
		b.saveQuotaFree = in.readInt();
		b.worldDialogDelay = in.readFloat();
		b.worldFadeTime = in.readFloat();
		b.commandUrl = readString(in);
		b.commandIdLen = in.readInt();
		b.errorSenderUrl = readString(in);
		b.termsOfUseUrl = readString(in);
		b.privacyPolicyUrl = readString(in);
	}
	
	/**
	 * Writes the id, then every PlayerInfo field in the same order readPlayerFields reads them.
	 */
	private void writePlayerFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.player.PlayerInfo b = (lorvario.sp2.player.PlayerInfo)bean;
		out.writeInt(b.maxSkipLevels);
		writeString(out, b.customInputLayoutLocation);
		writeObject(out, b.customInputButtonDefaultBounds);
		out.writeInt(b.customInputMaxButtons);
		writeString(out, b.googlePlayAppPageUrl);
		writeString(out, b.yarmoshLink);
		writeString(out, b.installAppExtraSkipsPageUrl);
		writeString(out, b.installAppExtraSkipsId);
		out.writeInt(b.installAppExtraSkips);
		out.writeInt(b.saveQuotaFree);
		out.writeFloat(b.worldDialogDelay);
		out.writeFloat(b.worldFadeTime);
		writeString(out, b.commandUrl);
		out.writeInt(b.commandIdLen);
		writeString(out, b.errorSenderUrl);
		writeString(out, b.termsOfUseUrl);
		writeString(out, b.privacyPolicyUrl);
	}
	
	/** lorvario.util.math.RectFloat ***************************************/

	private void readRectFloatFields(Object bean, DataInputStream in) throws IOException {
		// RectFloat is 16 bytes with no id: four floats in the order x, y, w, h.
		lorvario.util.math.RectFloat b = (lorvario.util.math.RectFloat)bean;
		b.x = in.readFloat();
		b.y = in.readFloat();
		b.w = in.readFloat();
		b.h = in.readFloat();
	}
	
	private void writeRectFloatFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.util.math.RectFloat b = (lorvario.util.math.RectFloat)bean;
		out.writeFloat(b.x);
		out.writeFloat(b.y);
		out.writeFloat(b.w);
		out.writeFloat(b.h);
	}
	
	/** lorvario.common.gdx.api.render.model.info.AbstractRendererInfo ***************************************/

	private void readRendererFields(Object bean, DataInputStream in) throws IOException {
		// After the id come six floats, 24 bytes: scaleX, scaleY, shearX, shearY, translateX and
		// translateY. Then come groupName and the boxed color. All three renderer subtypes start
		// with this block.
		readEntityId(bean, in);
		lorvario.common.gdx.api.render.model.info.AbstractRendererInfo b = (lorvario.common.gdx.api.render.model.info.AbstractRendererInfo)bean;
		b.scaleX = in.readFloat();
		b.scaleY = in.readFloat();
		b.shearX = in.readFloat();
		b.shearY = in.readFloat();
		b.translateX = in.readFloat();
		b.translateY = in.readFloat();
		b.groupName = readString(in);
		b.color = readIntObject(in);
	}
	
	/**
	 * Writes the common renderer block that writeTextureRendererFields,
	 * writeParticleEffectRendererFields and writeCompositeRendererFields each put in front of
	 * their own fields.
	 */
	private void writeRendererFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.gdx.api.render.model.info.AbstractRendererInfo b = (lorvario.common.gdx.api.render.model.info.AbstractRendererInfo)bean;
		out.writeFloat(b.scaleX);
		out.writeFloat(b.scaleY);
		out.writeFloat(b.shearX);
		out.writeFloat(b.shearY);
		out.writeFloat(b.translateX);
		out.writeFloat(b.translateY);
		writeString(out, b.groupName);
		writeIntObject(out, b.color);
	}
	
	/** lorvario.common.gdx.api.render.model.info.TextureRendererInfo ***************************************/

	private void readTextureRendererFields(Object bean, DataInputStream in) throws IOException {
		// Reads the shared renderer block, then atlas, region, width and height.
		// ParticleEffectRendererInfo has the same layout with effect in place of region.
		readRendererFields(bean, in);
		lorvario.common.gdx.api.render.model.info.TextureRendererInfo b = (lorvario.common.gdx.api.render.model.info.TextureRendererInfo)bean;
		b.atlas = readString(in);
		b.region = readString(in);
		b.width = in.readFloat();
		b.height = in.readFloat();
	}
	
	private void writeTextureRendererFields(Object bean, DataOutputStream out) throws IOException {
		writeRendererFields(bean, out);
		lorvario.common.gdx.api.render.model.info.TextureRendererInfo b = (lorvario.common.gdx.api.render.model.info.TextureRendererInfo)bean;
		writeString(out, b.atlas);
		writeString(out, b.region);
		out.writeFloat(b.width);
		out.writeFloat(b.height);
	}
	
	/** lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo ***************************************/

	private void readParticleEffectRendererFields(Object bean, DataInputStream in) throws IOException {
		// Reads the shared renderer block, then atlas, effect, and width and height as bare
		// floats.
		readRendererFields(bean, in);
		lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo b = (lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo)bean;
		b.atlas = readString(in);
		b.effect = readString(in);
		b.width = in.readFloat();
		b.height = in.readFloat();
	}
	
	private void writeParticleEffectRendererFields(Object bean, DataOutputStream out) throws IOException {
		writeRendererFields(bean, out);
		lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo b = (lorvario.common.gdx.api.particle.model.ParticleEffectRendererInfo)bean;
		writeString(out, b.atlas);
		writeString(out, b.effect);
		out.writeFloat(b.width);
		out.writeFloat(b.height);
	}
	
	/** lorvario.common.gdx.api.render.model.info.CompositeRendererInfo ***************************************/

	private void readCompositeRendererFields(Object bean, DataInputStream in) throws IOException {
		// Reads the shared renderer block, then a renderers array whose element class is given as
		// the AbstractRendererInfo base.
		readRendererFields(bean, in);
		lorvario.common.gdx.api.render.model.info.CompositeRendererInfo b = (lorvario.common.gdx.api.render.model.info.CompositeRendererInfo)bean;
		b.renderers = readArray(in, lorvario.common.gdx.api.render.model.info.AbstractRendererInfo.class);
	}
	
	private void writeCompositeRendererFields(Object bean, DataOutputStream out) throws IOException {
		writeRendererFields(bean, out);
		lorvario.common.gdx.api.render.model.info.CompositeRendererInfo b = (lorvario.common.gdx.api.render.model.info.CompositeRendererInfo)bean;
		writeArray(out, b.renderers, lorvario.common.gdx.api.render.model.info.AbstractRendererInfo.class);
	}
	
	/** lorvario.common.gdx.SecurityInfo ***************************************/

	private void readSecurityFields(Object bean, DataInputStream in) throws IOException {
		// SecurityInfo has no id and consists of two string arrays, signatures first and
		// appPackages second.
		lorvario.common.gdx.SecurityInfo b = (lorvario.common.gdx.SecurityInfo)bean;
		b.signatures = readStringArray(in);
		b.appPackages = readStringArray(in);
	}
	
	private void writeSecurityFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.common.gdx.SecurityInfo b = (lorvario.common.gdx.SecurityInfo)bean;
		writeStringArray(out, b.signatures);
		writeStringArray(out, b.appPackages);
	}
	
	/** lorvario.common.api.billing.model.SkuInfo ***************************************/

	private void readSkuFields(Object bean, DataInputStream in) throws IOException {
		// After the id, a bare price float sits between priceText and priceCurrencyCode. Moving it
		// on one side only would shift every string after it.
		readEntityId(bean, in);
		lorvario.common.api.billing.model.SkuInfo b = (lorvario.common.api.billing.model.SkuInfo)bean;
		b.priceText = readString(in);
		b.price = in.readFloat();
		b.priceCurrencyCode = readString(in);
		b.title = readString(in);
		b.description = readString(in);
		b.type = readString(in);
	}
	
	private void writeSkuFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.api.billing.model.SkuInfo b = (lorvario.common.api.billing.model.SkuInfo)bean;
		writeString(out, b.priceText);
		out.writeFloat(b.price);
		writeString(out, b.priceCurrencyCode);
		writeString(out, b.title);
		writeString(out, b.description);
		writeString(out, b.type);
	}
	
	/** lorvario.sp2.ui.Sp2ViewInfo ***************************************/

	private void readSp2ViewFields(Object bean, DataInputStream in) throws IOException {
		// After the id come cellSizePixels as an int, then floats, with levelsCols as the one
		// other int, and a final worldZoomRange float array.
		readEntityId(bean, in);
		lorvario.sp2.ui.Sp2ViewInfo b = (lorvario.sp2.ui.Sp2ViewInfo)bean;
		b.cellSizePixels = in.readInt();
		b.viewWidthCells = in.readFloat();
		b.murphyDeathDelay = in.readFloat();
		b.murphyExitDelay = in.readFloat();
		b.reloadAlpha = in.readFloat();
		b.transitionTime = in.readFloat();
		b.levelsCols = in.readInt();
		b.worldBackgroundSizeCells = in.readFloat();
		b.worldBackgroundFactor = in.readFloat();
		b.viewportBoundsMargin = in.readFloat();
		b.worldBackgroundSpeedY = in.readFloat();
		b.soundFxMaxDistance = in.readFloat();
		b.worldZoomMin = in.readFloat();
		b.worldZoomMax = in.readFloat();
		// worldZoomRange goes through the float array helper, so its length is handled there and
		// not counted here.
		b.worldZoomRange = readFloatArray(in);
	}
	
	private void writeSp2ViewFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.ui.Sp2ViewInfo b = (lorvario.sp2.ui.Sp2ViewInfo)bean;
		out.writeInt(b.cellSizePixels);
		out.writeFloat(b.viewWidthCells);
		out.writeFloat(b.murphyDeathDelay);
		out.writeFloat(b.murphyExitDelay);
		out.writeFloat(b.reloadAlpha);
		out.writeFloat(b.transitionTime);
		out.writeInt(b.levelsCols);
		out.writeFloat(b.worldBackgroundSizeCells);
		out.writeFloat(b.worldBackgroundFactor);
		out.writeFloat(b.viewportBoundsMargin);
		out.writeFloat(b.worldBackgroundSpeedY);
		out.writeFloat(b.soundFxMaxDistance);
		out.writeFloat(b.worldZoomMin);
		out.writeFloat(b.worldZoomMax);
		writeFloatArray(out, b.worldZoomRange);
	}
	
	/** lorvario.common.api.math.model.ShapesInfo ***************************************/

	private void readShapesFields(Object bean, DataInputStream in) throws IOException {
		// After the id come an IntIntMap and two float arrays, vx and then vy. The writer keeps
		// the same order.
		readEntityId(bean, in);
		lorvario.common.api.math.model.ShapesInfo b = (lorvario.common.api.math.model.ShapesInfo)bean;
		b.map = readIntIntMap(in);
		b.vx = readFloatArray(in);
		b.vy = readFloatArray(in);
	}
	
	private void writeShapesFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.common.api.math.model.ShapesInfo b = (lorvario.common.api.math.model.ShapesInfo)bean;
		writeIntIntMap(out, b.map);
		writeFloatArray(out, b.vx);
		writeFloatArray(out, b.vy);
	}
	
	/** lorvario.sp2.player.inapps.SupaplexSkuInfo ***************************************/

	private void readSupaplexSkuFields(Object bean, DataInputStream in) throws IOException {
		// Reads only the id and two ints, skip then save. It does not call readSkuFields, so none
		// of SkuInfo's price, title or type values appear in this type's bytes.
		readEntityId(bean, in);
		lorvario.sp2.player.inapps.SupaplexSkuInfo b = (lorvario.sp2.player.inapps.SupaplexSkuInfo)bean;
		b.skip = in.readInt();
		b.save = in.readInt();
	}
	
	private void writeSupaplexSkuFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.player.inapps.SupaplexSkuInfo b = (lorvario.sp2.player.inapps.SupaplexSkuInfo)bean;
		out.writeInt(b.skip);
		out.writeInt(b.save);
	}
	
	/** lorvario.sp2.world.WorldInfo ***************************************/

	private void readWorldFields(Object bean, DataInputStream in) throws IOException {
		// After the id, WorldInfo starts with an fps float followed mostly by bare ints. Among
		// them sit a boolean, one Dir enum, a two-byte char and two Dir arrays, all at the
		// positions listed.
		readEntityId(bean, in);
		lorvario.sp2.world.WorldInfo b = (lorvario.sp2.world.WorldInfo)bean;
		b.fps = in.readFloat();
		b.objMoveFrames = in.readInt();
		b.objRotateFrames = in.readInt();
		b.objRotateFramesForMove = in.readInt();
		b.objRotateClockwise = in.readBoolean();
		b.bugActiveFrames = in.readInt();
		b.bugInactiveFramesMin = in.readInt();
		b.bugInactiveFramesMax = in.readInt();
		b.pushDelayFrames = in.readInt();
		b.explosionFrames = in.readInt();
		b.explosionFramesInactive = in.readInt();
		b.activationDelay = in.readInt();
		b.activeObjInitialDir = (lorvario.util.math.Dir)readEnumConst(in, lorvario.util.math.Dir.class);
		b.murphyExitFrames = in.readInt();
		// emptyCellCode is a bare char: DataInputStream.readChar takes exactly two bytes and has
		// no null form.
		b.emptyCellCode = in.readChar();
		b.objRollCheckFrameDelay = in.readInt();
		// rollDownDirs and siblingCellsActivationOrder are both Dir arrays. They differ only by
		// position, so their relative order has to match writeWorldFields.
		b.rollDownDirs = readEnumArray(in, lorvario.util.math.Dir.class);
		b.murphyYawnInterval = in.readInt();
		b.murphyYawnFrames = in.readInt();
		b.murphySleepAfterYawnCount = in.readInt();
		b.murphyHoldDelayFrames = in.readInt();
		b.murphyPutDiskDelayFrames = in.readInt();
		b.explosionDelay = in.readInt();
		b.chainedExplosionDelay = in.readInt();
		b.siblingCellsActivationOrder = readEnumArray(in, lorvario.util.math.Dir.class);
		b.murphyDiskExplodeDelayFrames = in.readInt();
		b.murphyAfterMoveFrames = in.readInt();
		b.escapeExplosionMaxFrames = in.readInt();
	}
	
	/**
	 * Writes the id and then every WorldInfo field in readWorldFields' order, including the
	 * two-byte emptyCellCode via writeChar.
	 */
	private void writeWorldFields(Object bean, DataOutputStream out) throws IOException {
		writeEntityId(bean, out);
		lorvario.sp2.world.WorldInfo b = (lorvario.sp2.world.WorldInfo)bean;
		out.writeFloat(b.fps);
		out.writeInt(b.objMoveFrames);
		out.writeInt(b.objRotateFrames);
		out.writeInt(b.objRotateFramesForMove);
		out.writeBoolean(b.objRotateClockwise);
		out.writeInt(b.bugActiveFrames);
		out.writeInt(b.bugInactiveFramesMin);
		out.writeInt(b.bugInactiveFramesMax);
		out.writeInt(b.pushDelayFrames);
		out.writeInt(b.explosionFrames);
		out.writeInt(b.explosionFramesInactive);
		out.writeInt(b.activationDelay);
		writeEnumConst(out, b.activeObjInitialDir, lorvario.util.math.Dir.class);
		out.writeInt(b.murphyExitFrames);
		out.writeChar(b.emptyCellCode);
		out.writeInt(b.objRollCheckFrameDelay);
		writeEnumArray(out, b.rollDownDirs, lorvario.util.math.Dir.class);
		out.writeInt(b.murphyYawnInterval);
		out.writeInt(b.murphyYawnFrames);
		out.writeInt(b.murphySleepAfterYawnCount);
		out.writeInt(b.murphyHoldDelayFrames);
		out.writeInt(b.murphyPutDiskDelayFrames);
		out.writeInt(b.explosionDelay);
		out.writeInt(b.chainedExplosionDelay);
		writeEnumArray(out, b.siblingCellsActivationOrder, lorvario.util.math.Dir.class);
		out.writeInt(b.murphyDiskExplodeDelayFrames);
		out.writeInt(b.murphyAfterMoveFrames);
		out.writeInt(b.escapeExplosionMaxFrames);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.ImageDef ***************************************/

	private void readImageDefFields(Object bean, DataInputStream in) throws IOException {
		// Reads the actor part, then region and tile, both NameHash values read as nested objects
		// and cast.
		readActorFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.ImageDef b = (lorvario.common.gdx.api.gdxlayout.model.ImageDef)bean;
		b.region = (lorvario.util.lang.NameHash)readObject(in);
		b.tile = (lorvario.util.lang.NameHash)readObject(in);
	}
	
	private void writeImageDefFields(Object bean, DataOutputStream out) throws IOException {
		writeActorFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.ImageDef b = (lorvario.common.gdx.api.gdxlayout.model.ImageDef)bean;
		writeObject(out, b.region);
		writeObject(out, b.tile);
	}
	
	/** lorvario.util.lang.NameHash ***************************************/

	private void readNameHashFields(Object bean, DataInputStream in) throws IOException {
		// NameHash has no id: the name string, then the hash as a bare int. The hash is stored as
		// read and not derived from the name.
		lorvario.util.lang.NameHash b = (lorvario.util.lang.NameHash)bean;
		b.name = readString(in);
		b.hash = in.readInt();
	}
	
	private void writeNameHashFields(Object bean, DataOutputStream out) throws IOException {
		lorvario.util.lang.NameHash b = (lorvario.util.lang.NameHash)bean;
		writeString(out, b.name);
		out.writeInt(b.hash);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef ***************************************/

	private void readButtonFields(Object bean, DataInputStream in) throws IOException {
		// ButtonDef reuses the whole table chain and appends one ButtonDef.Type enum value, so its
		// bytes are a TableDef's followed by that value.
		readTableFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef b = (lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef)bean;
		b.type = (lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef.Type)readEnumConst(in, lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef.Type.class);
	}
	
	private void writeButtonFields(Object bean, DataOutputStream out) throws IOException {
		writeTableFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef b = (lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef)bean;
		writeEnumConst(out, b.type, lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef.Type.class);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.LabelDef ***************************************/

	private void readLabelFields(Object bean, DataInputStream in) throws IOException {
		// Reads the actor part, then text, textId, a NameHash style object, two bare alignment
		// ints and two boxed booleans, fitText then wrap.
		readActorFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.LabelDef b = (lorvario.common.gdx.api.gdxlayout.model.LabelDef)bean;
		b.text = readString(in);
		b.textId = readString(in);
		b.style = (lorvario.util.lang.NameHash)readObject(in);
		b.lineAlign = in.readInt();
		b.labelAlign = in.readInt();
		b.fitText = readBooleanObject(in);
		b.wrap = readBooleanObject(in);
	}
	
	private void writeLabelFields(Object bean, DataOutputStream out) throws IOException {
		writeActorFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.LabelDef b = (lorvario.common.gdx.api.gdxlayout.model.LabelDef)bean;
		writeString(out, b.text);
		writeString(out, b.textId);
		writeObject(out, b.style);
		out.writeInt(b.lineAlign);
		out.writeInt(b.labelAlign);
		writeBooleanObject(out, b.fitText);
		writeBooleanObject(out, b.wrap);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef ***************************************/

	private void readProgressBarFields(Object bean, DataInputStream in) throws IOException {
		// Reads the group part, then a vertical byte, a nested ImageDef knob and eleven nested
		// NameHash values. Those eleven share one type, so only their order tells them apart.
		readGroupFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef b = (lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef)bean;
		b.vertical = in.readBoolean();
		b.knob = (lorvario.common.gdx.api.gdxlayout.model.ImageDef)readObject(in);
		b.disabledKnob = (lorvario.util.lang.NameHash)readObject(in);
		b.knobBefore = (lorvario.util.lang.NameHash)readObject(in);
		b.knobAfter = (lorvario.util.lang.NameHash)readObject(in);
		b.disabledKnobBefore = (lorvario.util.lang.NameHash)readObject(in);
		b.disabledKnobAfter = (lorvario.util.lang.NameHash)readObject(in);
		b.fill = (lorvario.util.lang.NameHash)readObject(in);
		b.disabledFill = (lorvario.util.lang.NameHash)readObject(in);
		b.foreground = (lorvario.util.lang.NameHash)readObject(in);
		b.disabledForeground = (lorvario.util.lang.NameHash)readObject(in);
		b.background = (lorvario.util.lang.NameHash)readObject(in);
		b.disabledBackground = (lorvario.util.lang.NameHash)readObject(in);
	}
	
	/**
	 * Writes the group part and then the thirteen progress bar values in the same order as
	 * readProgressBarFields.
	 */
	private void writeProgressBarFields(Object bean, DataOutputStream out) throws IOException {
		writeGroupFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef b = (lorvario.common.gdx.api.gdxlayout.model.ProgressBarDef)bean;
		out.writeBoolean(b.vertical);
		writeObject(out, b.knob);
		writeObject(out, b.disabledKnob);
		writeObject(out, b.knobBefore);
		writeObject(out, b.knobAfter);
		writeObject(out, b.disabledKnobBefore);
		writeObject(out, b.disabledKnobAfter);
		writeObject(out, b.fill);
		writeObject(out, b.disabledFill);
		writeObject(out, b.foreground);
		writeObject(out, b.disabledForeground);
		writeObject(out, b.background);
		writeObject(out, b.disabledBackground);
	}
	
	/** lorvario.common.gdx.api.gdxlayout.model.SliderDef ***************************************/

	private void readSliderFields(Object bean, DataInputStream in) throws IOException {
		// Reads the complete progress bar part first, then skin, style, knobOver and knobDown. A
		// SliderDef's bytes are therefore a ProgressBarDef's with these four appended.
		readProgressBarFields(bean, in);
		lorvario.common.gdx.api.gdxlayout.model.SliderDef b = (lorvario.common.gdx.api.gdxlayout.model.SliderDef)bean;
		b.skin = readString(in);
		b.style = readString(in);
		b.knobOver = (lorvario.util.lang.NameHash)readObject(in);
		b.knobDown = (lorvario.util.lang.NameHash)readObject(in);
	}
	
	/**
	 * Writes the progress bar part, then the four slider values in the order readSliderFields
	 * reads them.
	 */
	private void writeSliderFields(Object bean, DataOutputStream out) throws IOException {
		writeProgressBarFields(bean, out);
		lorvario.common.gdx.api.gdxlayout.model.SliderDef b = (lorvario.common.gdx.api.gdxlayout.model.SliderDef)bean;
		writeString(out, b.skin);
		writeString(out, b.style);
		writeObject(out, b.knobOver);
		writeObject(out, b.knobDown);
	}
	

}
