/*
 * Editable description of a transform clip as an array of layer descriptions.
 */
package lorvario.common.api.clip.model.transform.info;

import lorvario.util.lang.AbstractIdEntity;

public class TransformClipInfo extends AbstractIdEntity {

	public TransformClipLayerInfo[] layers;

}
