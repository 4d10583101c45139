/*
 * Group that can confine its children's drawing to a scissor rectangle and refuses to become its
 * own child. An explicit scissors rectangle takes precedence over the clip flag, which clips to
 * the group's own bounds; with neither set, drawing is unchanged.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;

import lorvario.util.lang.LangHelper;

public class GroupEx extends Group {

    static final Rectangle clipBounds = new Rectangle();
    public boolean clip;
    public Rectangle scissors;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is flushed before clipping so sprites queued by earlier actors are not cut,
        // and again before clipEnd so the children's sprites are drawn while the clip is active;
        // when clipBegin returns false, nothing is drawn.
        if (scissors != null) {
            batch.flush();
            if (clipBegin(scissors.x, scissors.y, scissors.width, scissors.height)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                clipEnd();
            }
        } else if (clip) {
            batch.flush();
            if (clipBegin()) {
                super.draw(batch, parentAlpha);
                batch.flush();
                clipEnd();
            }
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        // The check requires the actor not to be this group itself.
        LangHelper.validate(actor != this);
        super.addActorAfter(actorAfter, actor);
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        LangHelper.validate(actor != this);
        super.addActorBefore(actorBefore, actor);
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        LangHelper.validate(actor != this);
        super.addActorAt(index, actor);
    }

    @Override
    public void addActor(Actor actor) {
        LangHelper.validate(actor != this);
        super.addActor(actor);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
    }
}
