/*
 * A layer of a transform clip, naming its atlas and region and holding its ordered frames.
 */
package lorvario.common.api.clip.model.transform;

import lorvario.util.lang.IdAware;

public class TransformClipLayer extends IdAware.Impl<String> {

	/** Atlas name */
	public String atlas;
	/** Region name */
	public String region;

	public TransformClipFrame[] frames;

	public transient int index;

}
