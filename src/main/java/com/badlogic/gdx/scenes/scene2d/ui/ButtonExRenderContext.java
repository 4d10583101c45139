/*
 * Carries the button, batch, parent alpha and disabled shader of one ButtonEx draw call to
 * ButtonEx.renderer.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class ButtonExRenderContext {
    public Batch batch;
    public ButtonEx button;
    public float parentAlpha;
    public ShaderProgram shader;
}
