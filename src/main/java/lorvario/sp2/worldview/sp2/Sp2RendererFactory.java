/*
 * Supplies SP2 clip renderers with 64-pixel cells and the "sp2" clip-name prefix.
 */
package lorvario.sp2.worldview.sp2;

import lorvario.sp2.worldview.RendererFactory;

public class Sp2RendererFactory extends RendererFactory
{

	@Override
	public void init()
	{
		super.init();
		cellSizePixels = 64;
	}

	@Override
	protected String getPrefix()
	{
		return "sp2";
	}
}
