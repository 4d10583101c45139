/*
 * Adds a disabled alpha and shader, a press scale (0 turns it off), an offset bypass and
 * bring-to-front on press to the button style.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class ButtonExStyle extends Button.ButtonStyle {
    public float disabledAlpha = 1f;
    public boolean disableOffsetAction = false;
    public float pressedScale = 0;
    public ShaderProgram shaderDisabled;
    public boolean pressedToFront = false;
}
