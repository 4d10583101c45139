/*
 * Small working replacement for the missing part of the tlfx particle library (com.cm.gdx.tlfx),
 * written from the project's callers.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.cm.gdx.tlfx.template.CompilableEntityTemplate;
import com.cm.gdx.tlfx.template.EffectTemplate;
import com.cm.gdx.tlfx.template.EmitterTemplate;

import java.io.IOException;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.io.VersionedDataSerializer;
import lorvario.util.io.dataio.DataIO;

/**
 * A library of effect templates with their images, looked up by the template's _path. It loads
 * from XML ("tfx/&lt;lib&gt;.xml", see {@link GdxXMLLoader}) or from its binary form
 * ("tfx/&lt;lib&gt;.bin": a version byte, then what save writes).
 */
public class GdxEffectsLibrary extends EffectsLibrary implements VersionedDataSerializer {

	public final Array<EffectTemplate> effectTemplates = new Array<EffectTemplate>();
	public final Array<AnimImage> shapes = new Array<AnimImage>();
	protected final ObjectMap<String, EffectTemplate> templatesByPath = new ObjectMap<String, EffectTemplate>();

	/** Adds the shapes and effects of an XML file; image files are relative to its folder. */
	public void load (String xmlPath) throws IOException {
		GdxXMLLoader loader = new GdxXMLLoader(shapes.size);
		if (!loader.open(xmlPath)) throw new IOException("Cannot read effects library: " + xmlPath);
		try {
			GdxImage image = new GdxImage();
			while (loader.GetNextShape(image)) {
				shapes.add(image);
				image = new GdxImage();
			}
			EffectTemplate template;
			loader.LocateEffectTemplate();
			while ((template = loader.getNextEffectTemplate(shapes)) != null) {
				addEffectTemplate(template);
			}
			loader.locateSuperEffectTemplate();
			while ((template = loader.getNextSuperEffectTemplate(shapes)) != null) {
				addEffectTemplate(template);
			}
		} finally {
			loader.close();
		}
	}

	public void loadBinary (String binPath) {
		new TfxDataIOLoader().loadVersioned(binPath, this);
	}

	/** The template whose _path is path, or null. */
	public EffectTemplate getEffectTemplate (String path) {
		return templatesByPath.get(path);
	}

	protected void addEffectTemplate (EffectTemplate template) {
		effectTemplates.add(template);
		templatesByPath.put(template._path, template);
	}

	@Override
	public byte getVersion () {
		return 1;
	}

	@Override
	public void save (DataIO out) {
		out.writeInt(effectTemplates.size);
		for (EffectTemplate template : effectTemplates) {
			template.save(out);
		}
	}

	/** Adds the saved effects; emitters whose images have the same file share one image. */
	@Override
	public void load (DataIO in, byte version) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			EffectTemplate template = new EffectTemplate();
			template.load(in);
			shareImages(template);
			addEffectTemplate(template);
		}
	}

	private void shareImages (EffectTemplate effect) {
		if (effect.subeffectTemplates != null) {
			for (EffectTemplate sub : effect.subeffectTemplates) {
				shareImages(sub);
			}
		}
		if (effect.emitterTemplates == null) return;
		for (EmitterTemplate emitter : effect.emitterTemplates) {
			AnimImage image = findShape(emitter._image.getFilename());
			if (image == null) shapes.add(image = emitter._image);
			emitter.setImage(image);
			if (emitter.subeffectTemplates != null) {
				for (EffectTemplate sub : emitter.subeffectTemplates) {
					shareImages(sub);
				}
			}
		}
	}

	private AnimImage findShape (String filename) {
		for (AnimImage shape : shapes) {
			if (shape.getFilename() != null && shape.getFilename().equals(filename)) return shape;
		}
		return null;
	}

	/**
	 * Reads a library written as:
	 *
	 * <pre>
	 * &lt;effects&gt;
	 *   &lt;shapes&gt;&lt;image index="0" name="dot" url="dot.png" width="16" height="16" frames="1"/&gt;&lt;/shapes&gt;
	 *   &lt;effect name="sparks" type="0"&gt;              (type 0 point, 1 area, 2 line, 3 ellipse)
	 *     &lt;curve name="Life"&gt;&lt;node frame="0" value="1"/&gt;&lt;/curve&gt;
	 *     &lt;emitter name="spark" image="0" blendMode="4"&gt;
	 *       &lt;curve name="BaseSpeed"&gt;&lt;node frame="0" value="100"/&gt;&lt;/curve&gt; ...
	 *     &lt;/emitter&gt;
	 *   &lt;/effect&gt;
	 *   &lt;supereffect name="..."&gt; (curves, and effects as its subeffects) &lt;/supereffect&gt;
	 * &lt;/effects&gt;
	 * </pre>
	 *
	 * A curve named X fills the template's EmitterArray _cX; effect curves and the emitter curves
	 * read with compile() take node frames in ms, the over-life curves in fractions of the life (0..1).
	 * A node may add bezier points c0x, c0y (before it) and c1x, c1y (after it). A missing Stretch
	 * curve gets the default 1. Other attributes name the template fields they set (see readEffect
	 * and readEmitter); image indexes count from the shapes that existed before loading. An
	 * emitter's effect children are its particles' subeffects.
	 */
	public static class GdxXMLLoader extends XMLLoader {

		protected XmlReader.Element root;
		protected String folder;
		protected Array<XmlReader.Element> list;
		protected int cursor;
		protected int shapeCursor;

		public GdxXMLLoader (int existingShapeCount) {
			super(existingShapeCount);
		}

		@Override
		public boolean open (String file) {
			try {
				root = new XmlReader().parse(GdxHelper.internalFile(file));
			} catch (GdxRuntimeException e) {
				return false;
			}
			int slash = file.lastIndexOf('/');
			folder = slash < 0 ? "" : file.substring(0, slash + 1);
			shapeCursor = 0;
			return true;
		}

		@Override
		public boolean GetNextShape (AnimImage image) {
			XmlReader.Element shapes = root.getChildByName("shapes");
			if (shapes == null || shapeCursor >= shapes.getChildCount()) return false;
			XmlReader.Element e = shapes.getChild(shapeCursor++);
			image.setName(e.getAttribute("name", null));
			image.SetIndex(_existingShapeCount + e.getIntAttribute("index", shapeCursor - 1));
			image.SetWidth(e.getFloatAttribute("width", 0));
			image.SetHeight(e.getFloatAttribute("height", 0));
			image.SetFramesCount(e.getIntAttribute("frames", 1));
			image.SetMaxRadius(e.getFloatAttribute("maxRadius", 0));
			image.load(folder + e.getAttribute("url"));
			return true;
		}

		@Override
		public void LocateEffectTemplate () {
			list = root.getChildrenByName("effect");
			cursor = 0;
		}

		@Override
		public void locateSuperEffectTemplate () {
			list = root.getChildrenByName("supereffect");
			cursor = 0;
		}

		@Override
		public EffectTemplate getNextEffectTemplate (Array<AnimImage> shapes) {
			return cursor < list.size ? readEffect(list.get(cursor++), shapes, null) : null;
		}

		@Override
		public EffectTemplate getNextSuperEffectTemplate (Array<AnimImage> shapes) {
			return getNextEffectTemplate(shapes);
		}

		@Override
		public void close () {
			root = null;
			list = null;
		}

		protected EffectTemplate readEffect (XmlReader.Element e, Array<AnimImage> shapes, String parentPath) {
			EffectTemplate t = new EffectTemplate();
			t._name = e.getAttribute("name");
			t._path = parentPath == null ? t._name : parentPath + "/" + t._name;
			t.setType(e.getIntAttribute("type", 0));
			t.setEmissionType(e.getIntAttribute("emissionType", 0));
			t.setEndBehavior(e.getIntAttribute("endBehavior", 0));
			t.setEllipseArc(e.getFloatAttribute("ellipseArc", t._ellipseArc));
			t._effectLength = e.getIntAttribute("length", t._effectLength);
			t._handleCenter = e.getBooleanAttribute("handleCenter", t._handleCenter);
			t._lockAspect = e.getBooleanAttribute("lockAspect", t._lockAspect);
			t._relative = e.getBooleanAttribute("relative", t._relative);
			t._doesNotTimeout = e.getBooleanAttribute("doesNotTimeout", t._doesNotTimeout);
			t.initialHandleX = e.getIntAttribute("handleX", 0);
			t.initialHandleY = e.getIntAttribute("handleY", 0);
			readCurves(e, t);
			for (XmlReader.Element child : e.getChildrenByName("emitter")) {
				EmitterTemplate emitter = readEmitter(child, shapes, t._path);
				emitter.parentEffectTemplate = t;
				t.addEmitterTemplate(emitter);
			}
			for (XmlReader.Element child : e.getChildrenByName("effect")) {
				t.addSubeffectTemplate(readEffect(child, shapes, t._path));
			}
			return t;
		}

		protected EmitterTemplate readEmitter (XmlReader.Element e, Array<AnimImage> shapes, String parentPath) {
			EmitterTemplate t = new EmitterTemplate();
			t._name = e.getAttribute("name");
			t._path = parentPath + "/" + t._name;
			int index = _existingShapeCount + e.getIntAttribute("image");
			for (AnimImage shape : shapes) {
				if (shape.getIndex() == index) t.setImage(shape);
			}
			if (t._image == null) throw new GdxRuntimeException("No image " + index + " for emitter " + t._path);
			t.setBlendMode(e.getIntAttribute("blendMode", 3));
			t.setAngleType(e.getIntAttribute("angleType", 0));
			t._angleOffset = e.getIntAttribute("angleOffset", t._angleOffset);
			t._lockedAngle = e.getBooleanAttribute("lockedAngle", t._lockedAngle);
			t._angleRelative = e.getBooleanAttribute("angleRelative", t._angleRelative);
			t._handleCenter = e.getBooleanAttribute("handleCenter", t._handleCenter);
			t.initialHandleX = e.getIntAttribute("handleX", 0);
			t.initialHandleY = e.getIntAttribute("handleY", 0);
			t._uniform = e.getBooleanAttribute("uniform", t._uniform);
			t._singleParticle = e.getBooleanAttribute("singleParticle", t._singleParticle);
			t._oneShot = e.getBooleanAttribute("oneShot", t._oneShot);
			t._randomColor = e.getBooleanAttribute("randomColor", t._randomColor);
			t._animate = e.getBooleanAttribute("animate", t._animate);
			t._animating = t._animate;
			t._once = e.getBooleanAttribute("once", t._once);
			t._randomStartFrame = e.getBooleanAttribute("randomStartFrame", t._randomStartFrame);
			t.startingFrame = e.getFloatAttribute("startingFrame", t.startingFrame);
			t._animationDirection = e.getIntAttribute("animationDirection", t._animationDirection);
			t._groupParticles = e.getBooleanAttribute("groupParticles", t._groupParticles);
			t._zLayer = e.getIntAttribute("layer", t._zLayer);
			t._useEffectEmission = e.getBooleanAttribute("useEffectEmission", t._useEffectEmission);
			t.particlesRelative = e.getBooleanAttribute("relative", t.particlesRelative);
			readCurves(e, t);
			for (XmlReader.Element child : e.getChildrenByName("effect")) {
				EffectTemplate sub = readEffect(child, shapes, t._path);
				sub._parent = t;
				sub.parentEmitterTemplate = t;
				t.addSubeffectTemplate(sub);
			}
			return t;
		}

		protected void readCurves (XmlReader.Element e, CompilableEntityTemplate t) {
			boolean stretch = false;
			for (XmlReader.Element curve : e.getChildrenByName("curve")) {
				String name = curve.getAttribute("name");
				Array<XmlReader.Element> nodeElements = curve.getChildrenByName("node");
				AttributeNode[] nodes = new AttributeNode[nodeElements.size];
				for (int i = 0; i < nodes.length; i++) {
					XmlReader.Element n = nodeElements.get(i);
					nodes[i] = new AttributeNode();
					nodes[i].frame = n.getFloatAttribute("frame");
					nodes[i].value = n.getFloatAttribute("value");
					if (n.hasAttribute("c0x")) {
						nodes[i].SetCurvePoints(n.getFloatAttribute("c0x"), n.getFloatAttribute("c0y"), n.getFloatAttribute("c1x"),
							n.getFloatAttribute("c1y"));
					}
				}
				if ("Stretch".equals(name)) {
					t.addStretch(nodes, true);
					stretch = true;
				} else {
					getCurve(t, name).add(nodes);
				}
			}
			if (!stretch) t.addStretch(null, true);
		}

		protected EmitterArray getCurve (CompilableEntityTemplate t, String name) {
			try {
				return (EmitterArray)t.getClass().getField("_c" + name).get(t);
			} catch (Exception ex) {
				throw new GdxRuntimeException("Unknown curve " + name + " in " + t._name, ex);
			}
		}
	}
}
