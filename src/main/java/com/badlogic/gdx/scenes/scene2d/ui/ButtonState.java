/*
 * Button states, each caching the length of its name so that fromActorName can match child names
 * such as up_bg.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public enum ButtonState {

    disabled, down, up;

    public final int len;

    private ButtonState() {
        len = name().length();
    }

    public static ButtonState fromActorName(Actor actor) {
        String name = actor.getName();
        if (name != null) {
            int length = name.length();
            for (ButtonState state : ButtonState.values()) {
                // The delimiter must directly follow the full state name: up_bg gives up, while
                // upper or up alone give no match, and no match returns null.
                if (length > state.len && name.charAt(state.len) == ButtonEx.DELIMITER) {
                    if (name.startsWith(state.name())) {
                        return state;
                    }
                }
            }
        }
        return null;
    }
}
