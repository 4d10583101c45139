/*
 * Debug HTML page bound to the SP2 view. It shows a test sprite built from the "sp2_base" region
 * and exposes the sprite's position, size and scale in an editable form.
 */
package lorvario.sp2.worldview.sp2;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.IOException;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.debug.bean.BeanFormHtmlAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.net.http.RequestHandler;

public class SpriteTestHtml extends ModelAwareHtmlAdapter<Sp2WorldView>
{

	@Autowired
	@RequestHandler
	public BeanFormHtmlAdapter<?> form;

	@Autowired("sp2_base")
	TextureRegion region;

	public final Sprite sprite = new Sprite();

	@Override
	public void init()
	{
		super.init();
		// Registers this page as a processor with the game's debug API.
		GdxContextGame.instance.debugApi.addProcessor(this);
	}

	@Override
	protected void onBind(Sp2WorldView boundOb)
	{
		super.onBind(boundOb);
		sprite.setRegion(region);
		sprite.setBounds(11, 11, region.getRegionWidth(), region.getRegionHeight());
		sprite.setScale(0.03f);
		// Only these six sprite properties appear in the form.
		form.addProperties(sprite,
				"x", "y", "width", "height", "scaleX", "scaleY");
	}

	@Override
	public void processRequest()
	{
		super.processRequest(request);
	}

	@Override
	public void render() throws IOException
	{
		// The page body is the form alone.
		render(form);
	}

}
