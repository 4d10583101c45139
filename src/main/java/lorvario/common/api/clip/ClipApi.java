/*
 * Builds runtime TransformClip objects from TransformClipInfo data and supplies NamedCache
 * instances that produce clips by name. The info for a name comes either from a caller-supplied
 * factory or from InfoApi at prefix + name + suffix, and createTransformClip converts it. The
 * conversion first copies layers and frames. It then links each layer's frames into a timeline
 * with begin and end times, previous and next links, and per-value deltas to the next frame. The
 * clip's duration becomes the latest end time of any layer.
 */
package lorvario.common.api.clip;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.clip.model.transform.Transform;
import lorvario.common.api.clip.model.transform.TransformClip;
import lorvario.common.api.clip.model.transform.TransformClipFrame;
import lorvario.common.api.clip.model.transform.TransformClipLayer;
import lorvario.common.api.clip.model.transform.info.TransformClipFrameInfo;
import lorvario.common.api.clip.model.transform.info.TransformClipInfo;
import lorvario.common.api.clip.model.transform.info.TransformClipLayerInfo;
import lorvario.common.api.info.InfoApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.NamedCache;

public class ClipApi extends AbstractApi {

    @Autowired
    public InfoApi infoApi;

    /**
     * Sets each of the ten deltas to the next frame's value minus this frame's value. The delta is
     * 0 when this frame or the next is hidden, or when there is no next frame. For example, values
     * 10 here and 30 next give 20. This is the same rule as the inline loop in
     * createTransformClip.
     */
    void initNextFrameTransformDeltas(TransformClipFrame frame) {
        for (int j = 0; j < 10; j++) {
            frame.nextFrameTransformDelta[j] = frame.hidden || frame.nextFrame == null
                    ? 0
                    : frame.nextFrame.hidden ? 0 : frame.nextFrame.transform.values[j] - frame.transform.values[j];
        }
    }

    boolean assertState(TransformClip clip) {
        for (TransformClipLayer layer : clip.layers) {
            for (TransformClipFrame frame : layer.frames) {
            }
        }
        return true;
    }

    /**
     * clipFactory maps a source name to a finished clip: it loads the info through infoFactory,
     * then converts it with createTransformClip. The cache is built with that factory.
     */
    public NamedCache<TransformClip> createTransformClipCache(Callable.CRP<TransformClipInfo, String> infoFactory) {
        Callable.CRP<TransformClip, String> clipFactory = new Callable.CRP<TransformClip, String>() {
            @Override
            public TransformClip call(String source) {
                TransformClipInfo info = infoFactory.call(source);
                return createTransformClip(info);
            }

        };
        return new NamedCache<TransformClip>(clipFactory);
    }

    public NamedCache<TransformClip> createTransformClipCache(final String clipResourcePrefix,
            final String clipResourceSuffix) {
        return createTransformClipCache(new Callable.CRP<TransformClipInfo, String>() {

            @Override
            public TransformClipInfo call(String source) {
                // For example, prefix "clips/", source "run" and suffix ".json" give the resource
                // "clips/run.json".
                String res = clipResourcePrefix + source + clipResourceSuffix;
                return infoApi.loadInfo(TransformClipInfo.class, res);
            }

        });
    }

    /**
     * Works in two passes: the first creates every layer and frame from the info, and the second
     * links frames in order and derives the timing and delta fields.
     */
    public TransformClip createTransformClip(TransformClipInfo infoClip) {
        TransformClip clip = new TransformClip();
        clip.id = infoClip.id;
        clip.layers = new TransformClipLayer[infoClip.layers.length];
        for (int i = 0, n = infoClip.layers.length; i < n; i++) {
            TransformClipLayerInfo infoLayer = infoClip.layers[i];
            clip.layers[i] = new TransformClipLayer();
            TransformClipLayer layer = clip.layers[i];
            layer.id = infoLayer.id;
            layer.atlas = infoLayer.atlas;
            layer.region = infoLayer.region;
            layer.frames = new TransformClipFrame[infoLayer.frames.length];
            for (int j = 0, fn = infoLayer.frames.length; j < fn; j++) {
                TransformClipFrameInfo infoFrame = infoLayer.frames[j];
                layer.frames[j] = new TransformClipFrame();
                TransformClipFrame frame = layer.frames[j];
                frame.duration = infoFrame.duration;
                frame.region = infoFrame.region;
                frame.hidden = infoFrame.hidden;
                frame.stat = infoFrame.stat;

                // Six geometry values are set, then four colour values, ten in all.
                frame.transform = new Transform();
                Transform t = frame.transform;
                t.setTranslateX(infoFrame.trX);
                t.setTranslateY(infoFrame.trY);
                t.setScaleX(infoFrame.scX);
                t.setScaleY(infoFrame.scY);
                t.setShearX(infoFrame.shX);
                t.setShearY(infoFrame.shY);

                t.setAlpha(infoFrame.alpha);
                t.setRed(infoFrame.red);
                t.setGreen(infoFrame.green);
                t.setBlue(infoFrame.blue);
            }
        }

        // Second pass: a frame's deltas need its successor's transform, so they are filled for
        // prev once the current frame is linked as its next frame.
        for (int i = 0; i < clip.layers.length; i++) {
            TransformClipLayer layer = clip.layers[i];
            layer.index = i;
            TransformClipFrame prev = null;
            for (int j = 0; j < layer.frames.length; j++) {
                TransformClipFrame frame = layer.frames[j];
                frame.index = j;
                // Frames run back to back, e.g. durations 0.5 and 0.25 give spans 0–0.5 and
                // 0.5–0.75.
                frame.beginTime = prev == null ? 0 : prev.endTime;
                frame.endTime = frame.beginTime + frame.duration;

                frame.prevFrame = prev;
                if (prev != null) {
                    // The last frame of a layer never gets its deltas set in this loop, because it
                    // has no successor.
                    prev.nextFrame = frame;
                    for (int k = 0; k < 10; k++) {
                        prev.nextFrameTransformDelta[k] = prev.hidden || prev.nextFrame == null
                                ? 0
                                : prev.nextFrame.hidden ? 0 : prev.nextFrame.transform.values[k]
                                        - prev.transform.values[k];
                    }
                }

                prev = frame;
            }
            // Each layer needs at least one frame, since prev is dereferenced here. The clip
            // duration is the maximum over layers, e.g. layers ending at 0.75 and 1.2 give 1.2.
            if (clip.duration < prev.endTime) {
                clip.duration = prev.endTime;
            }
        }

        return clip;
    }

}
