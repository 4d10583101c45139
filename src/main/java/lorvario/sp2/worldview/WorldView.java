/*
 * Draws a World grid inside a scene2d viewport actor. Each frame the actor first lets the viewport
 * controller move the window, then the root renderer draws a tiled, scrolling background and the
 * world. The world pass walks every visible cell plus a one-cell ring outside the grid: it draws
 * static cell objects inside the grid and border pieces outside it. It then draws the moving
 * objects whose cell is visible, and finally lets each registered adapter draw on top. Renderers
 * for the active mode come from a factory picked in init. The draw helpers share the context,
 * objPos and objStateCompletion fields, so they work only during a render pass and after
 * prepareObjProps.
 */
package lorvario.sp2.worldview;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.clip.model.transform.TransformClip;
import lorvario.common.api.clip.model.transform.TransformClipPlayer;
import lorvario.common.gdx.annotations.Renderer;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.api.render.model.TextureRenderer;
import lorvario.common.gdx.api.render.model.ViewportActor;
import lorvario.common.gdx.api.render.model.clip.transform.TransformClipRenderer;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.ObjInfo;
import lorvario.sp2.world.World;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;
import lorvario.util.math.PointInt;
import lorvario.util.math.RectFloat;
import lorvario.util.math.RectInt;

public abstract class WorldView extends ModelAwareGdxView<World> {

    @Renderer("bg")
    AbstractGdxRenderer bgRenderer;
    GdxRenderContext context;

    @Preferences
    SupaplexDebugSettings debugSettings;

    @Info
    Sp2ViewInfo info;

    @Autowired
    MurphyRenderer murphyRenderer;

    /**
     * Progress of the current object's state, set by prepareObjProps and read by the clip helpers;
     * a NaN from the world is stored as 0.
     */
    protected float objStateCompletion;

    @Preferences
    WorldViewPreferences preferences;

    protected RendererFactory rendererFactory;

    /**
     * World units per texture pixel, 1 / cellSizePixels, so a texture as wide as one cell in
     * pixels spans one world unit; for example, 16-pixel cells give 0.0625.
     */
    public float scale;

    @Autowired
    @Bind
    WorldViewportController viewportController;

    @Autowired
    WorldViewApi worldViewApi;

    // -------------------------------------------------------------------------

    final Array<WorldViewAdapter> adapters = new Array<WorldViewAdapter>();

    final AbstractGdxRenderer worldRenderer = new AbstractGdxRenderer() {
        @Override
        public void _render(GdxRenderContext context) {
            // Tints the batch with the model's alpha, so fading the World fades every cell, object
            // and adapter drawn in this pass.
            context.batch.setColor(1, 1, 1, model.alpha);
            renderWorld(context);
        }
    };

    /**
     * Interpolated position of the object being drawn, filled by prepareObjProps and read by
     * render(renderer); the viewport controller also overwrites it before each frame.
     */
    final PointFloat objPos = new PointFloat();

    /**
     * Cell rectangle covered by the last world pass; objects are culled against it.
     */
    public final RectInt renderBounds = new RectInt();
    /**
     * Reused stage-space scissor box for clip(), so no rectangle is allocated per clipped object.
     */
    final RectFloat scissor = new RectFloat();

    // -------------------------------------------------------------------------

    final CompositeRenderer rootRenderer = new CompositeRenderer() {
        @Override
        public void _render(GdxRenderContext context) {
            // Publishes the context only for this pass; after it returns the field is null again.
            WorldView.this.context = context;
            super._render(context);
            WorldView.this.context = null;
        }
    };

    public final ViewportActor actor = new ViewportActor() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Moves the window before drawing, so the frame uses the current Murphy position or
            // shake offset.
            viewportController.updateViewport();
            super.draw(batch, parentAlpha);
        }
    };

    final AbstractGdxRenderer backgroundRenderer = new AbstractGdxRenderer() {
        @Override
        public void _render(GdxRenderContext context) {
            renderBackground(context);
        }
    };

    // -------------------------------------------------------------------------

    @Override
    public void init() {
        super.init();
        // Adding order is drawing order: background first, world on top.
        rootRenderer.add(backgroundRenderer);
        rootRenderer.add(worldRenderer);

        scale = 1f / info.cellSizePixels;
        SupaplexMode mode = getMode();
        // The factory depends on the subclass's mode and serves every cell, border and object
        // draw.
        rendererFactory = worldViewApi.getRendererFactory(mode);

        // Murphy's renderer is registered as an adapter, so it is bound with the model and draws
        // after the objects in renderWorld.
        addAdapter(murphyRenderer);

        actor.renderer = rootRenderer;
        // updateViewport reads view.actor and getCellSize, so the controller needs this
        // back-reference before the first draw.
        viewportController.view = this;
    }

    // -------------------------------------------------------------------------

    float windowLastX = Float.NaN;
    /**
     * With windowLastX, holds the window position seen by the previous background pass; NaN means
     * there is none yet, so the first frame only records it.
     */
    float windowLastY = Float.NaN;

    /**
     * Accumulates the negative of every per-frame window move larger than 0.1, so such jumps leave
     * wnd + bgOffset, and therefore the pattern phase, unchanged while small scrolls shift it.
     */
    final PointFloat bgOffset = new PointFloat();
    void renderBackground(GdxRenderContext context) {
        if (debugSettings.hideBg) {
            return;
        }
        float viewDimensionFactor = info.worldBackgroundFactor;
        float dim = info.worldBackgroundSizeCells;
        RectFloat wnd = actor.viewport.window;
        RectFloat bounds = actor.viewport.bounds;
        // Vertical drift that grows with game time and is added to the y phase, so the pattern
        // scrolls even while the window is still.
        float dy = game.time.getTime() * info.worldBackgroundSpeedY;

        float ofx;
        float ofy;

        if (!Float.isNaN(windowLastX)) {
            float diff;
            diff = wnd.x - windowLastX;
            if (diff > 0.1f || diff < -0.1f) {
                bgOffset.x -= diff;
            }
            diff = wnd.y - windowLastY;
            if (diff > 0.1f || diff < -0.1f) {
                bgOffset.y -= diff;
            }
        }
        ofx = wnd.x + bgOffset.x - bounds.x;
        ofy = wnd.y + bgOffset.y - bounds.y;
        ofx -= bounds.x;
        ofy -= bounds.y;
        // Phase within one tile, scaled by the background factor; Java's % keeps the sign of its
        // left operand, so the result lies in (-dim, dim).
        ofx = (ofx + 1) * viewDimensionFactor % dim;
        ofy = ((ofy + 1) * viewDimensionFactor + dy) % dim;
        windowLastX = wnd.x;
        windowLastY = wnd.y;

        float x0 = wnd.x - ofx;
        // A negative phase puts x0 to the right of the window edge, so whole tiles are stepped
        // back. For example, with dim 4, wnd.x 10 and ofx -1, x0 starts at 11 and becomes 7.
        while (x0 > wnd.x) {
            x0 -= dim;
        }

        float y0 = wnd.y - ofy;
        while (y0 > wnd.y) {
            y0 -= dim;
        }

        float maxX = wnd.getMaxX();
        float x1 = x0;
        // Extends until the last column reaches the right edge; continuing the example with maxX
        // 20, x1 ends at 23, so columns are drawn at 7, 11, 15 and 19.
        while (x1 < maxX) {
            x1 += dim;
        }

        float y1 = wnd.getMaxY() + dim - ofy;
        while (y1 < wnd.getMaxY()) {
            y1 += dim;
        }

        float scl = 1f / info.cellSizePixels;
        for (float y = y0; y < y1; y += dim) {
            for (float x = x0; x < x1; x += dim) {
                render(bgRenderer, x, y, scl);
            }
        }
    }

    // -------------------------------------------------------------------------

    protected void clear() {
        // Resets each registered adapter's transient state.
        for (WorldViewAdapter adapter : adapters) {
            adapter.clear();
        }
    }

    protected void renderWorld(GdxRenderContext context) {
        this.context = context;

        RectFloat viewport = actor.viewport.window;
        DimensionInt gridDim = model.size;
        // An empty grid gives nothing to walk, so not even the border is drawn.
        if (gridDim.width == 0 || gridDim.height == 0) {
            return;
        }

        // Bounds reach one cell past the grid on each side so the border ring is included, and are
        // clamped there; for example, a 10-wide grid with window x from -3.2 to 4.5 gives x0 -1
        // and x1 5.
        int x0 = Math.max(-1, (int)Math.floor(viewport.getMinX()));
        int y0 = Math.max(-1, (int)Math.floor(viewport.getMinY()));
        int x1 = Math.min(gridDim.width + 1, (int)Math.ceil(viewport.getMaxX()));
        int y1 = Math.min(gridDim.height + 1, (int)Math.ceil(viewport.getMaxY()));

        renderBounds.setDiagonal(x0, y0, x1, y1);
        int dx;
        int dy;
        for (PointInt p : renderBounds) {
            // dx and dy are -1, 0 or 1 for a cell before, inside or past the grid on that axis;
            // any non-zero pair selects the border piece for that side or corner, such as (-1,
            // -1).
            dx = p.x < 0 ? -1 : (p.x >= gridDim.width ? 1 : 0);
            dy = p.y < 0 ? -1 : (p.y >= gridDim.height ? 1 : 0);
            if (dx == 0 && dy == 0) {
                Cell cell = model.getCell(p.x, p.y);

                // Static cell content is drawn at the cell's integer position; moving objects
                // follow in their own loop.
                if (!debugSettings.hideStaticObjs && cell.objInfo != null) {
                    renderObjInfo(cell, cell.objInfo);
                }
            }
            else {
                if (!debugSettings.hideBorder) {
                    Dir dir = Dir.valueOf(dx, dy);
                    render(rendererFactory.getBorderRenderer(dir), p.x, p.y);
                }
            }
        }

        Array<Obj> objs = model.objs;
        for (int i = 0, n = objs.size; i < n; i++) {
            Obj obj = objs.get(i);
            Cell cell = obj.cell;
            // Culling uses the object's cell, not its interpolated position, so an object whose
            // cell lies outside renderBounds is skipped even if it would reach into view.
            if (renderBounds.contains(cell.x, cell.y)) {
                // Must run first, because renderObj and the clip helpers read objPos and
                // objStateCompletion.
                prepareObjProps(obj);
                renderObj(obj);
            }
        }

        for (WorldViewAdapter adapter : adapters) {
            adapter.render(context);
        }
    }

    public PointFloat prepareObjProps(Obj obj) {
        // Passing !dontUseTime lets the debug setting turn off time-based interpolation; a NaN
        // completion becomes 0, so clips seek to their start.
        objStateCompletion = model.getObjStateCompletion(obj, !debugSettings.dontUseTime);
        if (Float.isNaN(objStateCompletion)) {
            objStateCompletion = 0;
        }
        model.getObjPos(obj, objPos, !debugSettings.dontUseTime);
        // Returns the shared field, so a caller that keeps the value must copy it before the next
        // call.
        return objPos;
    }

    protected void renderGenericObj(Obj obj) {
        // An object with an animation clip is drawn from it at the current completion and bypasses
        // the texture and scissor path.
        TransformClipRenderer clipRenderer = rendererFactory.getClipRenderer(obj);
        if (clipRenderer != null) {
            renderClip(clipRenderer, objStateCompletion);
            return;
        }
        TextureRenderer textureRenderer = rendererFactory.getTextureRenderer(obj);
        Boolean clipped = null;
        Dir dir;
        // Only a removing object that has a direction and has started progressing is clipped;
        // otherwise clipped stays null, which both the draw test and endClip treat as no clip.
        if (obj.isRemoving() && objStateCompletion > 0 && (dir = obj.dir) != null) {
            clipped = clip(obj.cell, dir, objStateCompletion);
        }
        if (textureRenderer != null) {
            // False means clipBegin gave no scissor area, so the texture is skipped.
            if (clipped == null || clipped) {
                render(textureRenderer, objPos.x, objPos.y);
            }
        }
        endClip(clipped);
    }

    protected void setClipCompletion(TransformClipRenderer renderer, float completion) {
        TransformClipPlayer player = renderer.player;
        TransformClip clip = player.getModel();
        // Maps completion 0..1 onto clip time; for example, completion 0.5 on a clip of duration 2
        // seeks to 1.
        player.seek(clip.duration * completion);
    }

    protected void setClipCompletion(TransformClipRenderer renderer) {
        setClipCompletion(renderer, objStateCompletion);
    }

    protected void renderClip(TransformClipRenderer renderer, float completion) {
        setClipCompletion(renderer, completion);
        render(renderer);
    }

    public void renderClip(TransformClipRenderer renderer) {
        renderClip(renderer, objStateCompletion);
    }

    protected Boolean clip(Cell cell, Dir dir, float completion) {
        // The scissor must be in stage coordinates, so the cell position goes from view to actor
        // space and then to stage.
        Vector2 pos = actor.view2actor(cell.x, cell.y);
        actor.localToStageCoordinates(pos);
        scissor.x = pos.x;
        scissor.y = pos.y;
        float cellSize = getCellSize();
        scissor.w = cellSize;
        scissor.h = cellSize;
        if (dir != null) {
            // Cuts completion times the cell size from the side named by dir; for example, cell
            // size 32 at completion 0.25 moving W gives x + 8 and width 24.
            cellSize *= completion;
            switch (dir) {
                case W:
                    scissor.x += cellSize;
                    scissor.w -= cellSize;
                    break;
                case E:
                    scissor.w -= cellSize;
                    break;
                case S:
                    scissor.y += cellSize;
                    scissor.h -= cellSize;
                    break;
                case N:
                    scissor.h -= cellSize;
                    break;
            }
        }
        // Grows the box by 1% of its width before it is applied.
        scissor.expand(scissor.w * 0.01f);
        // Flushing first makes sprites already batched draw under the previous scissor, not the
        // new one.
        context.batch.flush();
        return actor.clipBegin(scissor.x, scissor.y, scissor.w, scissor.h);
    }

    protected float getCellSize() {
        // Cell size in actor units: the actor width split into viewWidthCells cells, then zoomed;
        // for example, 640 / 20 = 32, which gives 48 at zoom 1.5.
        float cellSizeActor = actor.getWidth() / info.viewWidthCells;
        cellSizeActor *= preferences.zoom.getFloat();
        return cellSizeActor;
    }

    protected Boolean clip(Cell cell) {
        return clip(cell, null, 0);
    }

    protected void endClip(Boolean clipped) {
        // Ends the scissor only when clip() began one, which keeps clipBegin and clipEnd paired;
        // null or false needs nothing.
        if (clipped != null && clipped) {
            context.batch.flush();
            actor.clipEnd();
        }
    }

    protected void render(AbstractGdxRenderer renderer, float x, float y, float scl) {
        // setToTranslation resets the transform, so no earlier translation or scale carries into
        // this draw.
        renderer.transform.setToTranslation(x, y);
        renderer.transform.scale(scl, scl);
        renderer.render(context);
    }

    public void render(AbstractGdxRenderer renderer, float x, float y) {
        render(renderer, x, y, scale);
    }

    public void render(AbstractGdxRenderer renderer) {
        // Draws at objPos, so it is meaningful only after prepareObjProps for the current object.
        render(renderer, objPos.x, objPos.y);
    }

    /**
     * Same steps as the protected overload, but with the caller's context instead of the field, so
     * it does not depend on a pass in progress.
     */
    public void render(GdxRenderContext context, AbstractGdxRenderer renderer, float x, float y, float scl) {
        renderer.transform.setToTranslation(x, y);
        renderer.transform.scale(scl, scl);
        renderer.render(context);
    }

    // -------------------------------------------------------------------------

    @Override
    protected void onBind(World model) {
        super.onBind(model);
        for (WorldViewAdapter adapter : adapters) {
            // view is set before bind because the adapter's onBind calls view.getMode().
            adapter.view = this;
            adapter.bind(model);
        }
    }

    @Override
    protected void onUnbind(World model) {
        // Adapters are unbound before the view itself, the reverse of the binding order.
        for (WorldViewAdapter adapter : adapters) {
            adapter.unbind();
        }
        super.onUnbind(model);
    }

    // -------------------------------------------------------------------------

    public void addAdapter(WorldViewAdapter adapter) {
        adapters.add(adapter);
    }

    // -------------------------------------------------------------------------

    protected void renderObjInfo(Cell cell, ObjInfo objInfo) {
        AbstractGdxRenderer renderer;
        // Info index 18 takes the terminal renderers, chosen by the world's terminalActivated
        // flag, instead of the factory lookup.
        if (objInfo.index == 18) {
            if (model.terminalActivated.get()) {
                renderer = rendererFactory.terminalActivatedRenderer;
            }
            else {
                renderer = rendererFactory.terminalRenderer;
            }
            // The cast requires both terminal renderers to be clip renderers.
            TransformClipPlayer player = ((TransformClipRenderer)renderer).player;
            TransformClip pendingClip = player.getModel();
            // Adding cell.index shifts each terminal's phase so they do not animate in step; a
            // zero duration would make float % return NaN, so it falls back to 0.
            float time =
                pendingClip.duration > 0 ? (model.time.getTime() + cell.index) % pendingClip.duration
                    : 0;
            player.seek(time);
        }
        else {
            renderer = rendererFactory.getObjInfoRenderer(cell);
        }

        // A null renderer means the factory has nothing to draw for this cell.
        if (renderer != null) {
            render(renderer, cell.x, cell.y);
        }
    }

    protected void renderObj(Obj obj) {
        // Index 2 goes to murphyRenderer; every other object takes the generic path.
        if (obj.info.index != 2) {
            renderGenericObj(obj);
        }
        else {
            murphyRenderer.render(obj);
        }
    }

    protected abstract SupaplexMode getMode();

}
