/*
 * Pooled pairing of one page's content actor with its indicator led. reset drops only the content,
 * so the injected led stays with the instance across reuse.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;

@Bean
public class Page implements Poolable {
	
	@Autowired
	PageLed led;
	
	Actor content;
	
	@Override
	public void reset() {
		content = null;
	}
}
