/*
 * Purchase button for one sku. Binding starts fetching its info. Each change of sku.ready also
 * enables the button and switches between a spinning loading image with a retry label and the
 * title and price. A click makes the button untouchable for 0.3 s, then re-enables it and requests
 * the purchase.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.billing.model.SkuInfo;
import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.player.inapps.SupaplexSku;
import lorvario.util.lang.StringHelper;

@Layout
public class SkuButtonView extends ModelAwareGdxView<SupaplexSku> {
	
	@GdxButton
	@Click
	@BindEnabled(
		@Bind(value = "sku.ready")
	)
	public Button button;
	
	public Image loading;
	
	public Label price;
	
	public Label retry;
	
	public Label title;
	
	/**
	 * Cut from the end of the store title before display.
	 */
	static final String TRIM_SUFFIX = " (Brainplex)";
	
	@Override
	public void init() {
		super.init();

		ActorHelper.centerOrigin(loading);
		// Spins 180 degrees per second forever around its centre.
		loading.addAction(Actions.forever(Actions.rotateBy(180, 1)));
	}
	
	@Override
	protected void onBind(SupaplexSku model) {
		super.onBind(model);
		model.sku.fetch();
	}
	
	@BindMethodHolder(
		@Bind(value = "sku.ready")
	)
	public void onReadyChange() {
		boolean ready = model.sku.ready.getBoolean();
		retry.setVisible(!ready);
		
		loading.setVisible(!ready);
		
		title.setVisible(ready);
		price.setVisible(ready);
				
		if (ready) {
			SkuInfo info = model.sku.info;
			String t;
			if (info != null) {
				t = StringHelper.trimSuffix(info.title, TRIM_SUFFIX);
				// Price 1.5 with code USD shows "1.50 USD"; format without a locale uses the
				// default locale's decimal separator.
				String p = String.format("%.2f %s", info.price, info.priceCurrencyCode);
				price.setText(p);
			} else {
				// Shown when ready but no info exists; price keeps its earlier text.
				t = "?";
			}
			title.setText(t);
		}
	}

	public void buttonClick() {
		// Untouchable during the delay, so extra taps in that window start no further purchase.
		button.setTouchable(Touchable.disabled);
		button.addAction(Actions.sequence(Actions.delay(.3f), Actions.touchable(Touchable.enabled), Actions.run(new Runnable() {
			@Override
			public void run() {
				model.purchase();		
			}
		})));
	}
	
}
