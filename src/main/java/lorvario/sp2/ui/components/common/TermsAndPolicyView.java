/*
 * Terms-and-policy dialog inside a PaneView. acceptClick and closeClick report to the Player
 * through termsAndPolicyAccept and termsAndPolicyClosing, and close is the dialog default. The
 * policy and terms buttons call showPrivacyPolicy and showTermsOfService, named in their Click
 * annotations.
 */
package lorvario.sp2.ui.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.annotations.Autowired;

@Layout
public class TermsAndPolicyView extends AbstractPlayerView {
	
	@GdxButton
	@Click
	public Button accept;
	
	@GdxButton(dialogDefault = true)
	@Click
	public Button close;
	
	@Autowired
	public PaneView pane;
	
	@GdxLabel
	public LabelEx policy;
	
	@GdxButton
	@Click(method = "showPrivacyPolicy")
	public Button policyButton;
	
	@GdxLabel
	public LabelEx terms;
	
	@GdxButton
	@Click(method = "showTermsOfService")
	public Button termsButton;
	
	public void acceptClick() {
		model.termsAndPolicyAccept();
	}
	
	public void closeClick() {
		model.termsAndPolicyClosing();
	}

}
