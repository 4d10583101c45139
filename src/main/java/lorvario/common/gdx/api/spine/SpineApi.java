/*
 * Loads Spine skeleton files from an internal "spine" folder and turns each skeleton into a clip
 * set whose clips are its animations, keyed by animation name. Every created set is registered by
 * id in clipSets through a weak reference, so the HTTP debug page and the bulk load/unload
 * commands can walk the sets that are still alive. Loading chooses a reader by data type and an
 * atlas, using the generated atlas when no atlas id is given. Named caches build sets on demand
 * through the same loader. Drawing goes through one static renderer and shared scratch matrices,
 * and init must run before getSpineRenderer because it creates the renderer pool.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonSpriteRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import java.lang.ref.WeakReference;
import java.util.Map;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.NamedCache;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.Polygon;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class SpineApi extends AbstractGdxApi implements HttpProcessor {

	public static final String ROOT_FILE_NAME = "spine";

	/**
	 * the single instance for rendering all spines at the same!
	 */
	public static final transient SkeletonRenderer skeletonRenderer = getSkeletonRenderer();
	/**
	 * Incremented once per renderSkeleton call; nothing in this class resets it.
	 */
	public static int numDraws;
	/**
	 * Scratch matrices shared by every renderSkeleton call: matrix holds the transform built from
	 * the affine argument and savedMatrix holds the batch transform to restore, so each call
	 * overwrites the previous call's values.
	 */
	static final transient Matrix4 matrix = new Matrix4();
	static final transient Matrix4 savedMatrix = new Matrix4();
	@Autowired
	public GdxContextGame game;
	@Autowired
	public GraphicsApi graphicsApi;
	@Autowired
	public PoolApi poolApi;
	/**
	 * Root file handle.
	 */
	FileHandle root;
	Pool<SpineClipRenderer> spineRendererPool;
	public SkeletonDataType defaultType = SkeletonDataType.skel;
	/**
	 * Keyed by clip set id; a new set with the same id replaces the entry, and entries whose set
	 * was collected stay in the map with a cleared reference.
	 */
	public final Map<String, WeakReference<SpineClipSet>> clipSets = LangHelper.createMap();

	/**
	 * All spines in the game is rendered with the single instance of skeleton renderer
	 *
	 * @return new instance of spine renderer
	 */

	private static SkeletonRenderer getSkeletonRenderer() {
		if (GdxHelper.batch instanceof PolygonSpriteBatch) {
			return new SkeletonMeshRenderer();
		} else {
			return new SkeletonSpriteRenderer();
		}
	}

	@Override
	public void init() {
		super.init();

		// The factory takes each renderer from the context and stores this pool on it; the field
		// is read when the factory runs, not when the lambda is created.
		spineRendererPool = poolApi.getPool(SpineClipRenderer.class, new Callable.CR<SpineClipRenderer>() {
			@Override
			public SpineClipRenderer call() {
				SpineClipRenderer clipRenderer = context.getBean(SpineClipRenderer.class);
				clipRenderer.pool = cast(spineRendererPool);
				return clipRenderer;
			}
		});
	}

	/**
	 * Resolved lazily and cached, so the internal file lookup happens only once.
	 */
	public FileHandle getRootFileHandle() {
		if (root == null) {
			root = GdxHelper.internalFile(ROOT_FILE_NAME);
		}
		return root;
	}

	public FileHandle getSkeletonFileHandle(String name, SkeletonDataType type) {
		// For example, name "hero" with type skel resolves to spine/hero.skel.
		return getRootFileHandle().child(name + "." + type.name());
	}

	public SpineClipRenderer getSpineRenderer() {
		return spineRendererPool.get();
	}

	/**
	 * One SpineClip is made per animation, with the animation's name as id and its duration; two
	 * animations with the same name leave only the later one in clips.
	 */
	public SpineClipSet createSpineClipSet(String id, SkeletonData skeletonData) {
		SpineClipSet set = new SpineClipSet();
		set.spineApi = this;
		set.id = id;
		set.skeletonData = skeletonData;
		set.animationStateData = new AnimationStateData(set.skeletonData);
		Array<Animation> animations = skeletonData.getAnimations();
		for (int i = 0; i < animations.size; i++) {
			Animation animation = animations.get(i);
			SpineClip spineClip = new SpineClip();
			spineClip.id = animation.getName();
			spineClip.set = set;
			spineClip.duration = animation.getDuration();
			spineClip.animation = animation;
			set.clips.put(spineClip.id, spineClip);
		}

		WeakReference<SpineClipSet> ref = new WeakReference<SpineClipSet>(set);
		clipSets.put(id, ref);

		return set;
	}

	public SpineClipSet createSpineClipSet(String id, SkeletonDataType type, String atlasId) {
		// A null atlas id selects the generated atlas; any other id is looked up through
		// graphicsApi.
		TextureAtlas atlas = atlasId == null ? graphicsApi.generatedAtlasManager.atlas : graphicsApi.getTextureAtlas(atlasId);
		return createSpineClipSet(id, type, atlas);
	}

	public SpineClipSet createSpineClipSet(String id, SkeletonDataType type) {
		return createSpineClipSet(id, type, (String) null);
	}

	public SpineClipSet createSpineClipSet(String id, String atlasId) {
		return createSpineClipSet(id, defaultType, atlasId);
	}

	/**
	 * Core loader behind the public overloads; it returns null when loading fails, and the finally
	 * block ends the time-log event on every path, including the OOM retry.
	 */
	SpineClipSet createSpineClipSet(String id, SkeletonDataType type, TextureAtlas atlas) {
		TimeLog.Event ev = TimeLog.begin(this, "createSpineClipSet", id);

		if (log.isDebugEnabled()) {
			log.debug("createSpineClipSet: %s", id);
		}

		log.debugEvent(ev);

		SpineClipSet set = null;

		try {
			if (type == null) {
				// A null type falls back to defaultType, which is also how the caches pass "no
				// type".
				type = defaultType;
			}

			FileHandle file = getSkeletonFileHandle(id, type);
			// Curve optimization defaults to true when there is no game or no debug settings.
			boolean optSpineCurves = game == null || game.debugSettings == null ? true : game.debugSettings.optSpineCurves;

			SkeletonData data = null;

			switch (type) {
				case skel:
					SkeletonBinaryReader binary = new SkeletonBinaryReader(atlas);
					data = binary.readSkeletonData(file, optSpineCurves);
					break;
				case json:
					SkeletonJson json = new SkeletonJson(atlas);
					data = json.readSkeletonData(file);
					break;
				case skelSplit:
					SplitSkeletonBinaryReader splitBinary = new SplitSkeletonBinaryReader(atlas);
					// The split reader keeps the id and this api; onLoadAnimation reads reader.id
					// for its log line.
					splitBinary.id = id;
					splitBinary.spineApi = this;
					data = splitBinary.readSkeletonData(file, optSpineCurves);
					break;
			}

			set = createSpineClipSet(id, data);
		} catch (OutOfMemoryError e) {
			// When handleOOM reports the error as handled, loading is retried recursively for as
			// long as it keeps returning true; otherwise set stays null.
			if (handleOOM(e)) {
				return createSpineClipSet(id, type, atlas);
			}
		} catch (Exception e) {
			// Any other failure is handed to handle and the method returns null.
			handle(e, "Failed to create spine: %s", id);
		} finally {
			TimeLog.end(ev);
		}

		return set;
	}

	public SpineClipSet createSpineClipSet(String clipSetId) {
		return createSpineClipSet(clipSetId, defaultType, (String) null);
	}

	public NamedCache<SpineClipSet> createClipSetCache() {
		return createClipSetCache(null, defaultType);
	}

	/**
	 * Each cache key maps to prefix + key; for example, prefix "ui/" and key "button" load
	 * "ui/button". A null type reaches the loader and becomes defaultType.
	 */
	public NamedCache<SpineClipSet> createClipSetCache(final String atlasId, final String prefix, final SkeletonDataType type) {
		Callable.CRP<SpineClipSet, String> cloneTransformer = new Callable.CRP<SpineClipSet, String>() {
			@Override
			public SpineClipSet call(String key) {
				String id = prefix == null ? key : prefix + key;
				return createSpineClipSet(id, type, atlasId);
			}
		};

		return new NamedCache<SpineClipSet>(cloneTransformer);
	}

	public NamedCache<SpineClipSet> createClipSetCache(String atlasId, final String prefix) {
		return createClipSetCache(atlasId, prefix, null);
	}

	public NamedCache<SpineClipSet> createClipSetCache(String prefix) {
		return createClipSetCache(null, prefix, null);
	}


	public NamedCache<SpineClipSet> createClipSetCache(String atlasId, SkeletonDataType type) {
		return createClipSetCache(atlasId, null, type);
	}


	/**
	 * Builds the polygon in root-bone space: each vertex pair is scaled by the root bone's scale
	 * and offset by its position. For example, vertex (2, 3) with root scale (2, 1) at (10, 5)
	 * becomes (14, 8). Slot bone transforms and rotation are not applied. Returns null when no
	 * bounding box is given or found.
	 */
	public static Polygon buildBoundingPolygon(Skeleton skeleton, BoundingBoxAttachment boundingBox, Polygon polygon) {
		if (boundingBox == null) {
			/**
			 * find bounding box among slot attachments
			 */
			for (Slot slot : skeleton.getSlots()) {
				Attachment slotAttachment = slot.getAttachment();
				if (slotAttachment instanceof BoundingBoxAttachment) {
					// Keeps overwriting, so the attachment from the last matching slot in slot
					// order wins.
					boundingBox = (BoundingBoxAttachment) slotAttachment;
					// no break - use the last attachment
				}
			}
		}

		if (boundingBox == null) {
			return null;
		}

		float vertices[] = boundingBox.getVertices();

		int n = vertices.length / 2;

		Bone rootBone = skeleton.getRootBone();

		float sx = rootBone.getScaleX();
		float sy = rootBone.getScaleY();
		float x = rootBone.getX();
		float y = rootBone.getY();

		if (polygon == null) {
			polygon = new Polygon();
		}

		polygon.length = n;
		polygon.offset = 0;
		// An existing polygon is reused when vx is long enough; length marks how many entries are
		// valid, so leftover capacity is ignored.
		if (polygon.vx == null || polygon.vx.length < n) {
			polygon.vx = new float[n];
			polygon.vy = new float[n];
		}
		int k = 0;
		for (int i = 0; i < n; i++) {
			polygon.vx[i] = vertices[k++] * sx + x;
			polygon.vy[i] = vertices[k++] * sy + y;
		}


		return polygon;
	}

	public static Polygon buildBoundingPolygon(Skeleton skeleton, Polygon polygon) {
		return buildBoundingPolygon(skeleton, null, polygon);
	}


	@Override
	public void processRequest(HttpRequest req) {
		// "load" and "unload" toggle lazy animations, "gc" requests a collection, "debug" calls
		// debug(), and any other command, such as "refresh", does nothing before the page is
		// rendered.
		String cmd = req.getCmd();

		Boolean load = null;
		if ("load".equals(cmd)) {
			load = true;
		} else if ("unload".equals(cmd)) {
			load = false;
		} else if ("gc".equals(cmd)) {
			System.gc();
		} else if ("debug".equals(cmd)) {
			debug();
		}

		if (load != null) {
			loadAnimations(load);
		}
	}


	@Override
	public void processResponse(HttpResponse resp, HtmlWriter w) {
		w.commandsForm("refresh", "load", "unload", "gc", "debug");

		w.p(StringHelper.getSystemMemory());

		w.propertyTable("defaultType", defaultType, "root", getRootFileHandle(),
				"animations", countAnimations(null),
				"notLoaded", countAnimations(false),
				"loaded", countAnimations(true)
		);

		w.tableHeader("#", "clip", "bp", "bb", "#", "animation", "duration", "loaded", "loadCount");

		// Sorted so rows keep a stable order; a collected set still gets a row, with unchecked
		// boxes and no clips.
		Array<String> sortedKeys = LangHelper.sortedKeys(clipSets);
		for (String id : sortedKeys) {
			SpineClipSet set = clipSets.get(id).get();
			w.tr().tdRowNum(id, sortedKeys).td(id);
			w.tdCheck(set != null && set.boundingPolygon != null);
			w.tdCheck(set != null && set.boundingBox != null);
			if (set != null) {
				int i = 0;
				for (ObjectMap.Entry<String, SpineClip> entry : set.clips) {
					if (i > 0) {
						// Each clip after the first starts a new row whose first cell spans the
						// four set columns (#, clip, bp, bb), so the clip columns line up.
						w.endTr().tr().td().attrColspan(4).endTd();
					}
					String clipId = entry.key;
					SpineClip clip = entry.value;
					LazyLoadingAnimation animation = clip.getLazyLoadingAnimation();
					i++;
					w.td(i).td(clipId);
					w.td(clip.duration);
					// Clips without a lazy animation leave out the loaded and loadCount cells.
					if (animation != null) {
						w.tdCheck(animation.loaded);
						w.td(animation.loadCount);
					}
				}
			}
			w.endTr();
		}

		w.endTable();
	}

	/**
	 * A null argument counts every clip of every live set. True or false counts only lazy
	 * animations whose loaded flag matches, so clips without a lazy animation are counted only for
	 * null.
	 */
	public int countAnimations(Boolean loaded) {
		int n = 0;
		for (WeakReference<SpineClipSet> ref : clipSets.values()) {
			SpineClipSet set = ref.get();
			if (set != null) {
				for (SpineClip clip : set.clips.values()) {
					LazyLoadingAnimation animation = clip.getLazyLoadingAnimation();
					boolean count = loaded == null;
					if (loaded != null && animation != null && loaded == animation.loaded) {
						count = true;
					}
					if (count) {
						n++;
					}
				}
			}
		}
		return n;
	}


	/**
	 * The parameter matrix shadows the static field, hence the SpineApi.matrix qualification. With
	 * useMatrix, the affine transform is multiplied into the batch transform for the draw. Without
	 * it, the transform is folded into the root bone only while world transforms are computed.
	 */
	public static void renderSkeleton(Batch batch, boolean useMatrix, GdxAffineTransform matrix, Skeleton skeleton, ShaderProgram shader) {
		if (useMatrix) {
			Matrix4 batchTransform = batch.getTransformMatrix();
			savedMatrix.set(batchTransform);
			SpineApi.matrix.setToTranslation(matrix.getTranslateX(), matrix.getTranslateY(), 0);
			SpineApi.matrix.scale(matrix.getScaleX(), matrix.getScaleY(), 1);
			// Shear values are written straight into the off-diagonal cells after translation and
			// scale have been set.
			SpineApi.matrix.val[Matrix4.M01] = matrix.getShearX();
			SpineApi.matrix.val[Matrix4.M10] = matrix.getShearY();
			// mul changes the batch's own matrix object in place, which is why a copy was saved
			// first.
			batch.setTransformMatrix(batchTransform.mul(SpineApi.matrix));
		} else {
			Bone root = skeleton.getRootBone();
			float tx = matrix.getTranslateX();
			float ty = matrix.getTranslateY();
			float sx = matrix.getScaleX();
			float sy = matrix.getScaleY();

			float rsx = root.getScaleX();
			float rsy = root.getScaleY();
			float rtx = root.getX();
			float rty = root.getY();

			float shearX = root.getShearX();
			float shearY = root.getShearY();

			// For example, root at (5, 0) with scale 1 and a transform translating (100, 50) with
			// scale 2 gives root scale 2 at (110, 50). Shear is replaced, not combined.
			root.setScale(rsx * sx, rsy * sy);
			root.setPosition(sx * rtx + tx, sy * rty + ty);
			root.setShearX(matrix.getShearX());
			root.setShearY(matrix.getShearY());
			skeleton.updateWorldTransform();

			// The root's local values are restored right after the world update, so the world
			// transforms keep the applied transform while the skeleton's own setup is left
			// unchanged.
			root.setScale(rsx, rsy);
			root.setPosition(rtx, rty);
			root.setShearX(shearX);
			root.setShearY(shearY);
		}

		Color skeletonColor = skeleton.getColor();
		// The skeleton color is tinted with the batch color for this draw and then restored from
		// the packed RGBA value.
		int prevColor = Color.rgba8888(skeletonColor);
		skeletonColor.set(batch.getColor());

		if (shader != null) {
			// The batch's shader is swapped only around the draw and restored afterwards.
			ShaderProgram batchShader = batch.getShader();
			batch.setShader(shader);
			skeletonRenderer.draw(batch, skeleton);
			batch.setShader(batchShader);
		} else {
			skeletonRenderer.draw(batch, skeleton);
		}

		numDraws++;

		if (useMatrix) {
			/**
			 * restore batch matrix
			 */
			batch.setTransformMatrix(savedMatrix);
		}
		skeletonColor.set(prevColor);
	}

	/**
	 * Only lazy animations whose state differs from the request are loaded or unloaded, and the
	 * return value counts just those. For example, with three lazy animations of which one is
	 * loaded, load=true loads two and returns 2.
	 */
	public int loadAnimations(boolean load) {
		int n = 0;
		for (WeakReference<SpineClipSet> ref : clipSets.values()) {
			SpineClipSet set = ref.get();
			if (set != null) {
				for (SpineClip clip : set.clips.values()) {
					LazyLoadingAnimation animation = clip.getLazyLoadingAnimation();
					if (animation != null) {
						boolean loaded = animation.loaded;
						if (load && !loaded) {
							animation.load();
						} else if (!load && loaded) {
							animation.unload();
						} else {
							continue;
						}

						n++;
					}
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("loadAnimations, load=%s, affected=%d", load, n);
		}

		return n;
	}

	public int loadAnimations() {
		return loadAnimations(true);
	}

	public int unloadAnimations() {
		return loadAnimations(false);
	}

	/**
	 * Called with the split reader, the animation and its file; here it only writes a debug log
	 * line.
	 */
	public void onLoadAnimation(SplitSkeletonBinaryReader reader, LazyLoadingAnimation animation, FileHandle file) {
		if (log.isDebugEnabled()) {
			log.debug("onLoadAnimation: %s.%s", reader.id, animation.getName());
		}
	}
}
