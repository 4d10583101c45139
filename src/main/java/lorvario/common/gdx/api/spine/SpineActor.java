/*
 * A scene2d actor that shows a Spine clip through an injected renderer, handing the renderer its
 * own Time during init. Each frame, act either advances that time by delta or, when progress is
 * set, seeks the player to a position proportional to that progress. draw fits the clip set's
 * bounding box into the actor bounds, can clip and override blend function and shader, then
 * restores the batch state. Clip set loading and play and loop calls are passed on to the
 * renderer.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.api.clip.model.AbstractClipPlayer;
import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.value.ProgressFloat;
import lorvario.util.math.Dir;
import lorvario.util.math.RectFloat;

@Bean
public class SpineActor extends Actor implements Initializing {

  /**
   * Shared by all instances; draw stores the current batch in it before each render.
   */
  public static final GdxRenderContext renderContext = new GdxRenderContext();

  /**
   * Scratch color reused by draw so no Color is allocated per frame.
   */
  private static final Color TMP_COLOR = new Color();

  /**
   * When null, draw skips fitting and only translates to the actor position.
   */
  public Dir align = Dir.C;

  public boolean clip;

  public final Time time = new TimeImpl();

  /**
   * When set, this drives the playback position and time is not advanced.
   */
  public ProgressFloat progress;

  @Autowired
  public SpineClipRenderer renderer;

  @Autowired
  public SpineApi spineApi;

  /**
   * A custom blend is applied only when both this and blendFunctionDst are non-null.
   */
  public Integer blendFunctionSrc;

  public Integer blendFunctionDst;

  public ShaderProgram shader;

  public boolean flipHorz;

  public boolean flipVert;

  @Override
  public void init() {
    // The renderer reads this actor's time, so the updates made in act drive playback.
    renderer.time = time;
    renderer.player.eofAction.set(AbstractClipPlayer.EofAction.PAUSE);
  }

  @Override
  public void destroy() {
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    if (progress != null) {
      {
        SpineClipPlayer player = renderer.player;
        SpineClip clip = player.getModel();
        if (clip != null) {
          // Progress is capped at 0.999, so duration 2 with progress 1 gives position 1.998; a NaN
          // progress makes Math.min return NaN, which the next check turns into 0.
          float pos = clip.duration * Math.min(progress.getProgressNormal(),
            0.999f);
          if (Float.isNaN(pos)) {
            pos = 0;
          }
          player.setPos(pos);
        }
      }
    } else {
      time.update(delta);
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Nothing is drawn until the player is bound to a clip.
    if (!isVisible() || !renderer.player.isBound()) {
      return;
    }

    super.draw(batch, parentAlpha);

    Color color = TMP_COLOR.set(getColor());
    color.a *= parentAlpha;

    boolean draw = true;
    if (clip) {
      // Flushing first keeps sprites already queued from being cut by the clip area.
      batch.flush();
      draw = clipBegin();
    }
    if (draw) {
      // Color and blend state are saved here and restored after rendering.
      float oldPackedColor = batch.getPackedColor();
      batch.setColor(color.r, color.g, color.b, color.a);
      int oldSrcBlendFunc = batch.getBlendSrcFunc();
      int oldDstBlendFunc = batch.getBlendDstFunc();
      if (blendFunctionSrc != null && blendFunctionDst != null) {
        batch.setBlendFunction(blendFunctionSrc, blendFunctionDst);
      }
      renderer.color.set(color);
      renderContext.batch = batch;
      if (shader != null) {
        renderer.setShader(shader);
      }
      if (align != null) {
        doAlign();
      } else {
        GdxAffineTransform transform = renderer.transform;
        transform.setToIdentity();
        transform.translate(getX(), getY());
      }
      renderer.render(renderContext);
      batch.setColor(getColor());
      batch.setBlendFunction(oldSrcBlendFunc, oldDstBlendFunc);
      if (shader != null) {
        renderer.setShader(null);
      }
      if (clip) {
        batch.flush();
        clipEnd();
      }
      batch.setPackedColor(oldPackedColor);
    }
  }

  private void doAlign() {
    // Prefers the renderer's own clip set and otherwise falls back to the set of the clip in the
    // player.
    SpineClipSet clipSet = renderer.clipSet != null ? renderer.clipSet :
      renderer.player.getModel().set;

    RectFloat bbox = clipSet.getBoundingBox();

    float w = getWidth();
    float h = getHeight();

    // Uniform fit, for example a 200x100 actor with a 50x50 box gives min(4, 2) = 2.
    float scale = Math.min(w / bbox.w, h / bbox.h);

    float cx = bbox.getCenterX();
    float cy = bbox.getCenterY();
    // This centres the box in the actor; a flip negates the scale, which mirrors the box about
    // that centre.
    float x = getX() + w / 2f - cx * (flipHorz ? -scale : scale);
    switch (align.vx) {
      case -1:
        // Shifts the fitted box against the left edge, for example (200 - 100) / 2 = 50 in the
        // 200-wide example.
        x -= (w - bbox.w * scale) / 2f;
        break;
      case 1:
        x += (w - bbox.w * scale) / 2f;
        break;
      default:
        break;
    }
    float y = getY() + h / 2f - cy * (flipVert ? -scale : scale);
    switch (align.vy) {
      case -1:
        y -= (h - bbox.h * scale) / 2f;
        break;
      case 1:
        y += (h - bbox.h * scale) / 2f;
        break;
      default:
        break;
    }

    GdxAffineTransform transform = renderer.transform;
    transform.setToIdentity();
    transform.translate(x, y);
    transform.scale(flipHorz ? -scale : scale, flipVert ? -scale : scale);
  }

  public void loadClipSet(String path) {
    renderer.clipSet = spineApi.createSpineClipSet(path);
  }

  public void loadClipSet(String path, String atlasPath) {
    renderer.clipSet = spineApi.createSpineClipSet(path, atlasPath);
  }

  public void setClipSet(SpineClipSet clipSet) {
    renderer.clipSet = clipSet;
  }

  public void loop(int clipId) {
    // Resolves the clip from the renderer's clip set and loops it by its id.
    SpineClip clip = renderer.clipSet.getClip(clipId);
    renderer.loop(clip.id);
  }

  public void loop(String clipName) {
    renderer.loop(clipName);
  }

  public void play(String clipName, AbstractClipPlayer.EofAction eofAction) {
    play(clipName);
    renderer.player.eofAction.set(eofAction);
  }

  public void play(String clipName) {
    renderer.play(clipName);
  }

  public void play(int clipId) {
    renderer.play(clipId);
  }

  public void playAndLoop(String playClip, String loopClip) {
    renderer.playAndLoop(playClip, loopClip);
  }

  public void loop(SpineClip clip) {
    renderer.loop(clip);
  }

}
