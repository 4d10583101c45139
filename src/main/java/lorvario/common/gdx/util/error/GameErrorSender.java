/*
 * Sends one crash report per instance when the game raises a failure event. The report is the
 * recorder's saved bytes, posted to url, and it is skipped while the network is down or the
 * recorder is in playback. reportError moves itself off the Gdx thread with model.execAsync, then
 * blocks on the request monitor until the response listener notifies it or errorReportTimeout runs
 * out. Any entities decoded from a non-empty response body are saved into the game's data store
 * under their response keys.
 */
package lorvario.common.gdx.util.error;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.ByteArrayInputStream;
import java.util.Map;

import lorvario.common.api.platform.PlatformApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameEventType;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.recorder.GameRecorder;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.event.PayloadEvent;

public class GameErrorSender extends BindableImpl<GdxContextGame> {

	@Autowired
	public PlatformApi platformApi;

	/**
	 * Set before sending and never cleared here, so later failures are ignored even if this send
	 * fails.
	 */
	boolean reportErrorInvoked;

	public String url;
	/**
	 * Milliseconds passed to Object.wait, so the default 10000 lets the reporting thread block for
	 * at most 10 seconds.
	 */
	public long errorReportTimeout = 10000;

	@BindMethodEvents(@Bind("events"))
	public void onGameEvent(PayloadEvent ev) {
		GdxContextGameEventType type = (GdxContextGameEventType) ev.getType();
		switch (type) {
		case failure:
			if (platformApi.isNetworkConnected()) {
				GameRecorder recorder = model.recorder;
				if (!reportErrorInvoked && !recorder.isPlayback()) {
					reportErrorInvoked = true;
					reportError(recorder.saveBytes());
				}
			}
			break;
		default:
			break;
		}
	}

	void reportError(final byte[] data) {
		// The method blocks further down, so a call on the Gdx thread is handed to model.execAsync
		// and re-entered from there with the same bytes.
		if (GdxHelper.isGdxThread()) {
			model.execAsync(new Runnable() {

				@Override
				public void run() {
					reportError(data);
				}
			});
			return;
		}
		// A null url means reporting does nothing; the recorder bytes are dropped.
		if (url == null) {
			return;
		}
		try {
			final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
			request.setUrl(url);
			request.setContent(new ByteArrayInputStream(data), data.length);
			Net.HttpResponseListener listener = new Net.HttpResponseListener() {

				// Every listener outcome calls this to wake the wait at the end of reportError.
				void finished() {
					synchronized (request) {
						request.notify();
					}
				}

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					byte[] resultBytes = httpResponse.getResult();
					if (resultBytes.length > 0) {
						try {
							TransientDataStore dataStore = new TransientDataStore();
							dataStore.readBytes(resultBytes);
							// Each decoded entity is stored in the game's data store under the key
							// it had in the response.
							for (Map.Entry<String, Object> entry : dataStore.getEntityCache().entrySet()) {
								String oldId = entry.getKey();
								Object e = entry.getValue();
								model.dataStore.save(e, oldId);
							}
						} catch (Exception e) {
							log.error("Failed to handle response", e);
						}
					}
					finished();
				}

				@Override
				public void failed(Throwable t) {
					log.error("Failed to call report url: %s", t, url);
					finished();
				}

				public void cancelled() {
					finished();
				}
			};
			// The send happens inside the lock, so the listener cannot notify before wait releases
			// the monitor, and the wake-up is never missed.
			synchronized (request) {
				Gdx.net.sendHttpRequest(request, listener);
				// This returns on notify or on timeout alike; no result is checked after it.
				request.wait(errorReportTimeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("%s error report failed", e, getSimpleName());
		}
	}

	/**
	 * Looks up the context bean and binds it to the GdxContextGame singleton, which registers its
	 * event handler.
	 */
	public static GameErrorSender setup() {
		GdxContextGame c = GdxContextGame.instance;
		GameErrorSender r = c.context.getBean(GameErrorSender.class);
		r.bind(c);
		return r;
	}
}
