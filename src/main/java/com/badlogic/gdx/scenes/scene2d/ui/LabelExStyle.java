/*
 * Adds disabled, outline and shadow colors, a shadow offset and a border size to a Label style.
 * createCopy() builds an empty style and fills it through applyFrom(), which takes the background
 * and font by reference and passes each color through GdxHelper.applyColor with this style's color
 * as target.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;

import lorvario.common.gdx.util.GdxHelper;

public class LabelExStyle extends Label.LabelStyle {

    public float borderSize;

    public Color disabledColor;

    public Color outlineColor;

    /**
     * Shadow color
     */
    public Color shadowColor;

    public float shadowX;
    public float shadowY;

    public LabelExStyle createCopy() {
        LabelExStyle copy = new LabelExStyle();
        copy.applyFrom(this);
        return copy;

    }

    public void applyFrom(Label.LabelStyle style) {
        this.background = style.background;
        this.font = style.font;
        // applyColor copies its first argument into its second, so the source's color goes first.
        this.fontColor = GdxHelper.applyColor(style.fontColor, this.fontColor);
        // A plain LabelStyle source leaves the extended fields at their current values.
        if (style instanceof LabelExStyle) {
            LabelExStyle exStyle = (LabelExStyle)style;
            borderSize = exStyle.borderSize;
            disabledColor = GdxHelper.applyColor(exStyle.disabledColor, this.disabledColor);
            outlineColor = GdxHelper.applyColor(exStyle.outlineColor, this.outlineColor);
            shadowColor = GdxHelper.applyColor(exStyle.shadowColor, this.shadowColor);
            shadowX = exStyle.shadowX;
            shadowY = exStyle.shadowY;
        }
    }
}
