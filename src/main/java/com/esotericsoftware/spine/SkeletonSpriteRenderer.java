/*
 * Draws a skeleton's region attachments through a libGDX SpriteBatch by walking its slots in draw
 * order. For each region it builds one four-vertex quad and hands it to the batch; each vertex
 * takes five floats: x, y, packed color, u and v. A clipping attachment opens a clip range, and
 * clipEnd(slot) closes it once per drawn slot. A nested skeleton attachment is drawn recursively
 * with the same batch, and a mesh attachment throws. The blend function changes only when a slot's
 * blend mode differs from the one last set.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.NumberUtils;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;

public class SkeletonSpriteRenderer extends SkeletonBatchRenderer<SpriteBatch> {
    @Override
    public void draw (SpriteBatch batch, Skeleton skeleton) {
        VertexEffect vertexEffect = this.vertexEffect;
        if (vertexEffect != null) vertexEffect.begin(skeleton);

        boolean premultipliedAlpha = getPremultipliedAlpha();
        BlendMode blendMode = null;
        // Writes straight into the backing array of the inherited vertex buffer; each region uses
        // its first 20 floats.
        float[] vertices = this.vertices.items;
        Color skeletonColor = skeleton.color;
        float skeletonR = skeletonColor.r, skeletonG = skeletonColor.g, skeletonB = skeletonColor.b, skeletonA = skeletonColor.a;
        Array<Slot> drawOrder = skeleton.drawOrder;
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.attachment;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment)attachment;
                // Fills x and y at stride 5 from offset 0, leaving floats 2 to 4 of each vertex
                // for color and UVs.
                region.computeWorldVertices(slot.getBone(), vertices, 0, 5);
                Color attachmentColor = region.getColor(), slotColor = slot.getColor();
                // Alpha is on a 0 to 255 scale; for example, slot alpha 1, skeleton alpha 0.5 and
                // attachment alpha 1 give 127.5, packed as 127. With premultiplied alpha the RGB
                // channels are scaled by this alpha instead of 255.
                float alpha = slotColor.a * skeletonA * attachmentColor.a * 255, multiplier = 255;
                if (premultipliedAlpha) multiplier = alpha;
                BlendMode which = slot.data.getBlendMode();
                if (which != blendMode) {
                    // Under premultiplied alpha, additive is drawn as normal blending with zero
                    // alpha. blendMode then records normal, so the next additive slot enters this
                    // branch again and also gets zero alpha.
                    if (which == BlendMode.additive && premultipliedAlpha) {
                        which = BlendMode.normal;
                        alpha = 0;
                    }
                    batch.setBlendFunction(which.getSource(premultipliedAlpha), which.getDest());
                }
                // Packs alpha in the high byte and red in the low byte into one float color, as
                // the batch's vertex format expects.
                float color =
                        NumberUtils.intToFloatColor(((int)(alpha) << 24) | //
                                ((int)(slotColor.b * skeletonB * attachmentColor.b * multiplier) << 16) //
                                | ((int)(slotColor.g * skeletonG * attachmentColor.g * multiplier) << 8) //
                                | ((int)(slotColor.r * skeletonR * attachmentColor.r * multiplier)));
                float[] uvs = region.getUVs();
                // ii walks the four UV pairs (0, 2, 4, 6) while v walks each vertex's color slot
                // (2, 7, 12, 17).
                for (int ii = 0, v = 2; ii < 8; ii += 2, v += 5) {
                    vertices[v] = color;
                    vertices[v + 1] = uvs[ii];
                    vertices[v + 2] = uvs[ii + 1];
                }
                if (vertexEffect != null) applyVertexEffect(vertices, 20, 5, color, 0);
                batch.draw(region.getRegion().getTexture(), vertices, 0, 20);
                blendMode = which;
            } else if (attachment instanceof ClippingAttachment) {
                // The continue skips clipEnd(slot) for the clipping slot itself, so the clip
                // starts with the following slot.
                clipper.clipStart(slot, (ClippingAttachment)attachment);
                continue;
            } else if (attachment instanceof MeshAttachment)
                throw new RuntimeException(batch.getClass().getSimpleName() + " cannot render meshes, PolygonSpriteBatch or TwoColorPolygonBatch is required.");
            else if (attachment instanceof SkeletonAttachment) {
                Skeleton attachmentSkeleton = ((SkeletonAttachment)attachment).getSkeleton();
                if (attachmentSkeleton != null) draw(batch, attachmentSkeleton);
            }

            clipper.clipEnd(slot);
        }
        // Closes any clip range still open once all slots are drawn.
        clipper.clipEnd();

        if (vertexEffect != null) vertexEffect.end();
    }
}
