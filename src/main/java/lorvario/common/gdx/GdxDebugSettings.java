/*
 * Debug preferences for the game: debug drawing and server switches, heap and time scaling,
 * visibility toggles held in boolean holders, render and Spine skipping, data loading flags and
 * Spine update limits. Range annotations give the allowed bounds of the numeric fields.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.utils.Array;

import lorvario.context.annotations.Range;
import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.value.MBooleanHolder;

public class GdxDebugSettings
extends AbstractPrefs {

	public boolean drawDebug;
	
	public boolean startDebugServer;
	
	public int debugServerPort = 9876;
	
	@Range(min = 10, max = 128)
	public float heapSize;

	/**
	 * Marked transient, so serializers that honor the modifier skip it when these preferences are
	 * stored.
	 */
	public transient Array<byte[]> heapSizeData;
	
	@Range(min = 0.1f, max = 10)
	public float timeScale = 1f;

	/**
	 * Unlike the plain flags, these three are final holders whose value can change while the field
	 * stays the same; showDebugButton and showFps start true.
	 */
	public final MBooleanHolder showDebugButton = new MBooleanHolder(true);

	public final MBooleanHolder showFps = new MBooleanHolder(true);

	public final MBooleanHolder showMemory = new MBooleanHolder();
	
	public boolean spineWorldTransform;
	
	@Range(min = 0, max = 500, step = 10)
	public float sleepTime;
	
	public boolean skipRender;
	
	public boolean skipUpdateSpine;
	
	public boolean skipRenderSpine;
	
	public boolean loadExcel;
	
	public boolean loadFlash;
	
	/** time log enabled. */
	public boolean timeLogEnabled;

	public boolean destroyHiddenScreens;
	
	
	public boolean optSpineCurves = true;
	
	@Range(min = 0.01f, max = 0.5f, step = 0.01f)
	public float spineUpdateTimeBufferMax = 0.1f;
	
	@Range(min = 0, max = 200, step = 10)
	public int spineUpdateCallsMax = 0;

	public boolean transitionScreenDisabled;

	public static final String DEBUG_VIEW = "debugView";

	public String excelDocumentsRoot;

}
