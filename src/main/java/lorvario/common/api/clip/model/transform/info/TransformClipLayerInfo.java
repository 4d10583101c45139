/*
 * Editable description of one layer: atlas, region and ordered frame descriptions.
 */
package lorvario.common.api.clip.model.transform.info;

import lorvario.util.lang.AbstractIdEntity;

public class TransformClipLayerInfo extends AbstractIdEntity {
	public String atlas;
	public String region;
	public TransformClipFrameInfo[] frames;
}
