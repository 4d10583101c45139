/*
 * Base class for field-annotation programs that need the game's services. Each getter looks its
 * service up on its first call and caches it in a field, so later calls reuse the same instance.
 * If a lookup returns null, the next call looks it up again.
 */
package lorvario.common.gdx.annotations.field;

import java.lang.annotation.Annotation;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.local.LocalApi;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.GameInfo;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.audio.AudioApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;

public abstract class AbtractGdxFieldAnnotationProgram<A extends Annotation>
		extends AbstractFieldAnnotationProgram<A> {
	GdxContextGame game;
	RenderApi renderApi;
	GraphicsApi graphicsApi;
	AudioApi audioApi;
	ViewApi viewApi;
	ScreenApi screenApi;
	LocalApi localApi;
	InfoApi infoApi;

	/**
	 * Uses findBean, whereas each API getter below uses getBean.
	 */
	public GdxContextGame getGame() {
		if (game == null) {
			game = findBean(GdxContextGame.class);
		}
		return game;
	}

	public RenderApi getRenderApi() {
		if (renderApi == null) {
			renderApi = getBean(RenderApi.class);
		}
		return renderApi;
	}

	public GraphicsApi getGraphicsApi() {
		if (graphicsApi == null) {
			graphicsApi = getBean(GraphicsApi.class);
		}
		return graphicsApi;
	}

	public AudioApi getAudioApi() {
		if (audioApi == null) {
			audioApi = getBean(AudioApi.class);
		}
		return audioApi;
	}

	public ViewApi getViewApi() {
		if (viewApi == null) {
			viewApi = getBean(ViewApi.class);
		}
		return viewApi;
	}

	public ScreenApi getScreenApi() {
		if (screenApi == null) {
			screenApi = getBean(ScreenApi.class);
		}
		return screenApi;
	}

	public LocalApi getLocalApi() {
		if (localApi == null) {
			localApi = getBean(LocalApi.class);
		}
		return localApi;
	}

	public InfoApi getInfoApi() {
		if (infoApi == null) {
			infoApi = getBean(InfoApi.class);
		}
		return infoApi;
	}

	/**
	 * Shortcut.
	 */
	public GameInfo getGameInfo() {
		// Goes through getGraphicsApi, so this also triggers and caches the GraphicsApi lookup.
		return getGraphicsApi().info;
	}
}
