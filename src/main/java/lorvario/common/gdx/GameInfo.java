/*
 * Entity of game-wide configuration: app identity, particle atlas, font characters and texture
 * settings, languages and localization packages, target screen size and aspect handling, default
 * skin, and timing values for dialogs, buttons and label fitting. Most fields carry defaults, and
 * the localization package setter normalizes its input before storing it.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Arrays;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class GameInfo extends AbstractEntity {

	public String appId;
	
	public String appPackage;
	
	public String atlasParticles;
	
	public String	fontCharacters;

	/** Default language. */
	public String defaultLanguage;

	/** Support application locales. */
	public String[] supportedLanguages;

	public String[] localizaionPackages;
	
	public boolean keepWidth;

	public int width = 960;
	
	public int height = 540;
	
	public boolean keepAspectRatio = true;

	/**
	 * Fonts linear filtering. Default true.
	 */
	public boolean fontsLinearFilter = true;

	public String defaultSkin = "system";
	
	public Float ninePatchScale;

	public Pixmap.Format fontsTextureFormat = Pixmap.Format.RGBA4444;
	
	public int fontsTextureWidth = 512;
	
	public int fontsTextureHeight = 512;
	
	public float dialogFadeTime = 0.4f;
	
	public float maxRatio;
	
	/** minimum scale for label fit to page */
	public float labelFitScaleMin = 0.5f;
	
	/** delta iterate for label fit to page */
	public float labelFitScaleStep = 0.05f;
	
	public float getAspectRatio() {
		// Uses float division, so the defaults 960 and 540 give about 1.778; a zero height yields
		// infinity or NaN rather than an exception.
		return width / (float) height;
	}
	
	public float buttonAnimationDelay = 0.1f;
	
	public float buttonVisualPressedDuration = 0.05f;

	/**
	 * Trims each entry in place, so the caller's array is changed, and a null entry throws on
	 * trim. The array is then sorted with the length-reverse comparator, and validate checks that
	 * the first entry is at least as long as the last. A null or empty array is stored unchanged.
	 */
	public void setLocalizaionPackages(String[] localizaionPackages) {
		//check for order
		if (localizaionPackages != null && localizaionPackages.length > 0) {
			for (int i = 0, size = localizaionPackages.length; i < size; i++) {
				localizaionPackages[i] = localizaionPackages[i].trim();
			}
			Arrays.sort(localizaionPackages, StringHelper.BY_LENGTH_REVERSE_COMPARATOR);
			LangHelper.validate(localizaionPackages[0].length() >= localizaionPackages[localizaionPackages.length - 1].length());
		}
		this.localizaionPackages = localizaionPackages;
	}

	public String[] getLocalizaionPackages() {
		return localizaionPackages;
	}

}
