/*
 * Builds and hands out the renderers used by the world view. init must run before any getter: it
 * fills the border and static object tables from the generated atlas, or from renderer info files
 * when an id is listed, and loads each named transform clip into a paused clip renderer. The
 * getters pick one of these shared renderers from an object's type index and state, and reset its
 * post transform for a direction, so a renderer returned earlier is re-oriented by the next call
 * that picks it. Every atlas region and file name starts with the subclass's getPrefix value.
 */
package lorvario.sp2.worldview;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.List;

import lorvario.common.api.clip.ClipApi;
import lorvario.common.api.clip.model.transform.TransformClip;
import lorvario.common.api.clip.model.transform.TransformClipPlayer;
import lorvario.common.api.clip.model.transform.info.TransformClipInfo;
import lorvario.common.api.info.InfoApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.graphics.atlas.GeneratedAtlasManager;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.TextureRenderer;
import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.common.gdx.api.render.model.info.TextureRendererInfo;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.MurphyObj;
import lorvario.sp2.world.MurphyState;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.ObjInfo;
import lorvario.sp2.world.ObjState;
import lorvario.sp2.world.WorldApi;
import lorvario.util.lang.GenericBean;
import lorvario.util.math.Dir;

public abstract class RendererFactory extends GenericBean {

	@Autowired
	GdxContextGame game;

	@Autowired
	ClipApi clipApi;

	@Autowired
	InfoApi infoApi;

	@Info("renderers")
	List<String> rendererIds;

	@Info("clips")
	List<String> clipIds;

	@Autowired
	WorldApi worldApi;

	@Autowired
	GraphicsApi graphicsApi;

	@Autowired
	ParticleApi particleApi;

	/**
	 * One entry per position in the world's ObjInfo list, built in init; slots 39 and 40 stay
	 * null.
	 */
	public TextureRenderer[] staticObjRenderers;

	/**
	 * Indexed by direction ordinal; the C slot stays null because init skips it.
	 */
	public final TextureRenderer[] borderRenderers = new TextureRenderer[Dir.values().length];

	@Autowired
	RenderApi renderApi;

	@Override
	public void init() {
		super.init();

		String prefix = getPrefix();

		GeneratedAtlasManager atlas = graphicsApi.generatedAtlasManager;
		for (Dir dir : Dir.values()) {
			if (dir == Dir.C)
				continue;

			TextureRenderer r = new TextureRenderer();
			r.id = "border_" + dir.name();
			// For direction N this looks up the region "<prefix>_border_N".
			r.region = atlas.findRegion(prefix + "_" + r.id);
			borderRenderers[dir.ordinal()] = r;
		}

		List<ObjInfo> objInfoList = worldApi.objInfoList;
		int size = objInfoList.size();
		staticObjRenderers = new TextureRenderer[size];
		for (int i = 0; i < size; i++) {
			// objects 39 and 40 get no static renderer
			if (i == 39 || i == 40) {
				continue;
			}
			ObjInfo objInfo = objInfoList.get(i);
			TextureRenderer renderer;

			String id = prefix + "-" + objInfo.id;
			// Listed ids get a renderer built from "renderers/<prefix>-<id>.renderer"; other
			// objects get a bare texture renderer whose size comes from the atlas region
			// "<prefix>_<id>".
			if (rendererIds.contains(id)) {
				String path = "renderers/" + id + ".renderer";
				TextureRendererInfo info = infoApi.loadInfo(TextureRendererInfo.class, path);
				renderer = renderApi.createTextureRenderer(info);
			} else {
				renderer = new TextureRenderer();
				renderer.id = objInfo.id;
				TextureRegion region = atlas.findRegion(prefix + "_" + objInfo.id);
				renderer.region = region;
				renderer.width = region.getRegionWidth();
				renderer.height = region.getRegionHeight();
			}
			staticObjRenderers[i] = renderer;
		}

		baseRemoveRenderer = createClipRenderer(prefix + "-base-remove");

		bugActiveRenderer = createClipRenderer(prefix + "-bug-active");

		diskRedRemoveRenderer = createClipRenderer(prefix + "-disk_red-remove");
		diskRedCreateRenderer = createClipRenderer(prefix + "-disk_red-create");

		infotronMoveERenderer = createClipRenderer(prefix + "-infotron-move-e");
		infotronMoveWRenderer = createClipRenderer(prefix + "-infotron-move-w");
		infotronRemoveRenderer = createClipRenderer(prefix + "-infotron-remove");
		infotronCreateRenderer = createClipRenderer(prefix + "-infotron-create");

		snikSnakMoveRenderer = createClipRenderer(prefix + "-snik_snak-move");
		snikSnakRotateCwRenderer = createClipRenderer(prefix + "-snik_snak-rotate-cw");
		snikSnakRotateCcwRenderer = createClipRenderer(prefix + "-snik_snak-rotate-ccw");

		zonkMoveERenderer = createClipRenderer(prefix + "-zonk-move-e");
		zonkMoveWRenderer = createClipRenderer(prefix + "-zonk-move-w");

		murphyRenderer = createClipRenderer(prefix + "-murphy");
		murphyAfterMoveRenderer = createClipRenderer(prefix + "-murphy-after-move");
		murphyMoveRenderer = createClipRenderer(prefix + "-murphy-move");
		murphyPushDelayRenderer = createClipRenderer(prefix + "-murphy-push-delay");
		murphyPushRenderer = createClipRenderer(prefix + "-murphy-push");
		murphyHoldRenderer = createClipRenderer(prefix + "-murphy-hold");
		murphyYawnRenderer = createClipRenderer(prefix + "-murphy-yawn");
		murphySleepRenderer = createClipRenderer(prefix + "-murphy-sleep");
		murphyExitRenderer = createClipRenderer(prefix + "-murphy-exit");
		// Only directions for which isPrimary is true get a hold clip, for example
		// "<prefix>-murphy-hold-n" for N; the other slots stay null.
		for (Dir dir : Dir.values()) {
			if (!dir.isPrimary())
				continue;
			String id = prefix + "-murphy-hold-" + dir.name().toLowerCase();
			murphyHoldRenderers[dir.ordinal()] = createClipRenderer(id);
		}

		terminalRenderer = createClipRenderer(prefix + "-terminal");
		terminalActivatedRenderer = createClipRenderer(prefix + "-terminal-activated");
	}

	protected ParticleEffect createParticleEffect(String id) {
		String prefix = getPrefix();
		return particleApi.obtainEffect(id, prefix);
	}

	/**
	 * Loads the clip from "clips/<id>.clip", starts it at the current game time and pauses it at
	 * once. The clip therefore never advances by itself, and callers drive it by setting its
	 * completion, as MurphyRenderer does through the view.
	 */
	protected TransformClipRenderer createClipRenderer(String id) {
		String path = "clips/" + id + ".clip";
		TransformClipInfo info = infoApi.loadInfo(TransformClipInfo.class, path);
		TransformClip clip = clipApi.createTransformClip(info);

		TransformClipRenderer renderer = renderApi.getTransformClipRenderer();
		renderer.player.play(game.time, clip);
		renderer.player.pause();
		return renderer;
	}

	/**
	 * The cell edge in pixels that applyDirTransform translates by after a rotation or mirror.
	 */
	protected int cellSizePixels;

	protected abstract String getPrefix();

	// clips
	TransformClipRenderer baseRemoveRenderer;

	TransformClipRenderer bugActiveRenderer;

	TransformClipRenderer diskRedRemoveRenderer;
	TransformClipRenderer diskRedCreateRenderer;

	TransformClipRenderer infotronMoveERenderer;
	TransformClipRenderer infotronMoveWRenderer;
	public TransformClipRenderer infotronRemoveRenderer;
	public TransformClipRenderer infotronCreateRenderer;

	TransformClipRenderer snikSnakMoveRenderer;
	TransformClipRenderer snikSnakRotateCwRenderer;
	TransformClipRenderer snikSnakRotateCcwRenderer;

	TransformClipRenderer zonkMoveERenderer;
	TransformClipRenderer zonkMoveWRenderer;

	TransformClipRenderer murphyRenderer;
	TransformClipRenderer murphyAfterMoveRenderer;
	TransformClipRenderer murphyMoveRenderer;
	TransformClipRenderer murphyPushDelayRenderer;
	TransformClipRenderer murphyPushRenderer;
	TransformClipRenderer murphyHoldRenderer;
	final TransformClipRenderer[] murphyHoldRenderers = new TransformClipRenderer[Dir.values().length];
	TransformClipRenderer murphyYawnRenderer;
	TransformClipRenderer murphySleepRenderer;
	TransformClipRenderer murphyExitRenderer;
	public TransformClipRenderer terminalRenderer;
	public TransformClipRenderer terminalActivatedRenderer;

	/**
	 * Chooses a clip from the object's type index and state, and returns null when the state is
	 * null or no case matches, so the caller falls back to a static texture. Only the Murphy move
	 * clip and the snik snak clips get a direction transform.
	 */
	public TransformClipRenderer getClipRenderer(Obj obj) {
		ObjState state = obj.state;
		Dir dir = obj.dir;
		boolean applyTransform = false;
		TransformClipRenderer clipRenderer = null;
		boolean rotateTransform = true;
		if (state != null) {
			switch (obj.info.index) {
			case 0: // zonk
				// Only horizontal moves have zonk clips, so a vertical move yields null.
				if (obj.isMoving() && dir.isHorz()) {
					clipRenderer = dir == Dir.E ? zonkMoveERenderer : zonkMoveWRenderer;
				}
				break;
			case 1: // base
				if (obj.isRemoving() && dir == null) {
					clipRenderer = baseRemoveRenderer;
				}
				break;
			case 2: // murphy
				if (obj.isMoving()) {
					clipRenderer = murphyMoveRenderer;
					// Murphy's move clip faces his last horizontal direction and is mirrored
					// rather than rotated.
					dir = obj.world.getMurphy().murphyObj.lastHorzDir;
					rotateTransform = false;
					applyTransform = true;
				}
				// Removing wins when Murphy is both moving and removing, and the exit clip gets no
				// transform.
				if (obj.isRemoving()) {
					clipRenderer = murphyExitRenderer;
				}
				break;
			case 3: // infotron
				if (obj.isMoving() && dir.isHorz()) {
					clipRenderer = dir == Dir.E ? infotronMoveERenderer : infotronMoveWRenderer;
				} else if (obj.isRemoving() && dir == null) {
					clipRenderer = infotronRemoveRenderer;
				}
				break;
			case 16: // snik snak
				// Snik snak clips are rotated to the object's direction, so E uses the clip as
				// drawn, and N, W and S use a quarter, half or three-quarter turn.
				applyTransform = true;
				if (obj.isMoving()) {
					clipRenderer = snikSnakMoveRenderer;
				} else if (obj.isRotating()) {
					clipRenderer = obj.rotateClockwise ? snikSnakRotateCwRenderer : snikSnakRotateCcwRenderer;
				}
				break;
			case 19: // red disk
				if (obj.isRemoving() && dir == null) {
					clipRenderer = diskRedRemoveRenderer;
				}
				break;
			case 24: // bug
				if (obj.isActive()) {
					clipRenderer = bugActiveRenderer;
				}
				break;
			}
			if (clipRenderer != null && applyTransform) {
				applyDirTransform(clipRenderer, dir, rotateTransform, false);
			}
		}
		return clipRenderer;
	}

	/**
	 * Always resets the post transform to identity first, so no earlier orientation leaks into
	 * this call. If horzVertOnly is set and the direction is vertical, the identity is kept. In
	 * rotate mode, E and C keep the identity; W turns by pi and translates by minus one cell on
	 * both axes; N and S turn by a quarter turn and translate by one cell along one axis. In
	 * mirror mode, W flips x and translates by minus one cell in x, S flips y and translates by
	 * minus one cell in y, and N, E and C keep the identity.
	 */
	void applyDirTransform(AbstractGdxRenderer r, Dir dir, boolean rotateCcw, boolean horzVertOnly) {
		GdxAffineTransform t = r.postTransform;
		t.setToIdentity();
		if (horzVertOnly && dir.isVert())
			return;
		if (rotateCcw) {
			switch (dir) {
			case C:
				break;
			case E:
				break;
			case W:
				t.rotate(MathUtils.PI);
				t.translate(-cellSizePixels, -cellSizePixels);
				break;
			case N:
				t.rotate(MathUtils.PI / 2);
				t.translate(0f, -cellSizePixels);
				break;
			case S:
				t.rotate(-MathUtils.PI / 2);
				t.translate(-cellSizePixels, 0f);
				break;
			}
		} else {
			switch (dir) {
			case C:
				break;
			case E:
				break;
			case W:
				t.scale(-1f, 1f);
				t.translate(-cellSizePixels, 0f);
				break;
			case N:
				break;
			case S:
				t.scale(1f, -1f);
				t.translate(0f, -cellSizePixels);
				break;
			}
		}
	}

	public TextureRenderer getBorderRenderer(Dir dir) {
		return borderRenderers[dir.ordinal()];
	}

	/**
	 * Objects with index 39 or 40 get null here, since init leaves those slots empty.
	 */
	public TextureRenderer getTextureRenderer(Obj obj) {
		int index = obj.info.index;
		// bugs use the base texture
		if (obj.is(24)) {
			index = 1;
		}
		return staticObjRenderers[index];
	}

	/**
	 * States not listed in the switch leave the renderer null. EAT_ON_HOLD takes the clip for its
	 * own direction with no transform. AFTER_MOVE faces the last horizontal direction. The other
	 * states are mirrored in horizontal-only mode, so W mirrors the clip while N or S keep it
	 * unmirrored.
	 */
	@SuppressWarnings("incomplete-switch")
	public TransformClipRenderer getMurphyStateRenderer(MurphyObj murphyObj) {
		MurphyState state = murphyObj.state;
		Dir dir = murphyObj.dir;
		boolean applyTransform = true;
		TransformClipRenderer renderer = null;
		switch (state) {
		case EAT_ON_HOLD:
			renderer = murphyHoldRenderers[dir.ordinal()];
			applyTransform = false;
			break;
		case AFTER_MOVE:
			renderer = murphyAfterMoveRenderer;
			dir = murphyObj.lastHorzDir;
			break;
		case HOLD_DELAY:
			renderer = murphyRenderer;
			break;
		case HOLD:
			renderer = murphyHoldRenderer;
			break;
		case PUSH_DELAY:
			renderer = murphyPushDelayRenderer;
			break;
		case PUSH:
			renderer = murphyPushRenderer;
			break;
		case SLEEP:
			renderer = murphySleepRenderer;
			break;
		case YAWN:
			renderer = murphyYawnRenderer;
			break;
		}

		if (applyTransform && dir != null) {
			applyDirTransform(renderer, dir, false, true);
		}

		return renderer;
	}

	/**
	 * A null direction leaves the shared push clip with whatever transform an earlier call set.
	 */
	public TransformClipRenderer getMurphyPushRenderer(Dir dir) {
		if (dir != null) {
			applyDirTransform(murphyPushRenderer, dir, false, true);
		}
		return murphyPushRenderer;
	}

	/**
	 * Mirrors for W; E, N and S get the identity transform, since horizontal-only mode is used.
	 */
	public TransformClipRenderer getMurphyMoveRenderer(Dir dir) {
		applyDirTransform(murphyMoveRenderer, dir, false, true);
		return murphyMoveRenderer;
	}

	/**
	 * Same lookup as getTextureRenderer, but keyed by the cell's ObjInfo rather than a live
	 * object.
	 */
	public AbstractGdxRenderer getObjInfoRenderer(Cell cell) {
		int index = cell.objInfo.index;
		// bugs use the base texture
		if (index == 24) {
			index = 1;
		}
		return staticObjRenderers[index];
	}
}
