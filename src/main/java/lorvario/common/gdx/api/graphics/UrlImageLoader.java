/*
 * Loads images over HTTP with libGDX networking and puts them on scene2d Image widgets, caching
 * each decoded drawable by the requested URL. set either applies a cached drawable at once, or
 * records the image as waiting on its URL and starts a download if none is pending for that URL.
 * The listener fills an ImageRegionConsumer and posts it through GdxHelper. Its run decodes the
 * bytes, caches the result and hands it to the images still waiting on that URL.
 */
package lorvario.common.gdx.api.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Iterator;
import java.util.Map;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public class UrlImageLoader extends GenericBean {

	public GraphicsApi graphicsApi;

	/**
	 * Pending download per URL, kept from the first set call until its consumer runs, so repeated
	 * requests for one URL share a single download.
	 */
	final Map<String, ImageRegionConsumer> consumers = LangHelper.createMap();

	final Map<String, Drawable> drawableCache = LangHelper.createMap();

	/**
	 * Waiting images, each mapped to the URL it last asked for; a newer set call for the same
	 * image replaces the older URL.
	 */
	final Map<Image, String> images = LangHelper.createMap();

	/**
	 * will load image from url and set it to {@link com.badlogic.gdx.scenes.scene2d.ui.Image}, if resolved synchronously
	 * returns drawable
	 */
	public synchronized Drawable set(Image image, String url) {
		log.debugMethod("image", image.hashCode(), "url", url);

		// Removing the image first means an earlier pending URL cannot later overwrite the
		// drawable chosen here, even on a cache hit.
		cancel(image);

		Drawable drawable = drawableCache.get(url);
		if (drawable != null) {
			image.setDrawable(drawable);
			return drawable;
		}

		images.put(image, url);

		if (!consumers.containsKey(url)) {
			ImageRegionConsumer consumer = new ImageRegionConsumer();
			consumer.url = url;
			consumers.put(url, consumer);
			loadTexture(url, consumer);
		}

		return null;
	}

	public synchronized void cancel(Image image) {
		images.remove(image);
	}

	void loadTexture(final String location, final ImageRegionConsumer consumer) {
		log.debugMethod("location", location);

		Net.HttpResponseListener listener = new Net.HttpResponseListener() {

			public void handleHttpResponse(Net.HttpResponse response) {
				int code = response.getStatus().getStatusCode();

				if (code == HttpStatus.SC_MOVED_TEMPORARILY || code == HttpStatus.SC_MOVED_PERMANENTLY) {
					String newLocation = response.getHeader("Location");
					if (log.isDebugEnabled()) {
						log.debug("redirected to: %s", newLocation);
					}

					// The same consumer follows the redirect, so its url, and therefore the cache
					// key, stays the originally requested URL.
					loadTexture(newLocation, consumer);
				}
				else {
					consumer.data = response.getResult();
					consumer.post();
				}
			}

			public void failed(Throwable t) {
				log.debugMethod("t", t);
				consumer.error = t;
				consumer.post();
			}

			public void cancelled() {
				log.debugMethod();
				consumer.post();
			}

		};

		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
		req.setFollowRedirects(true);
		req.setUrl(location);
		Gdx.net.sendHttpRequest(req, listener);
	}

	class ImageRegionConsumer implements Runnable {

		byte[] data;

		protected Throwable error;

		String url;

		@Override
		public void run() {
			GdxHelper.validateGdxThread();

			Drawable drawable = null;
			if (data != null) {
				try {
					TextureRegion tr = graphicsApi.loadTextureFromBytes(data);
					BaseDrawable d = new TextureRegionDrawable(tr);
					drawable = d;
					drawableCache.put(url, d);
				}
				catch (Exception e) {
					log.error(e, "image decode failure " + url, e);
					drawable = GdxHelper.NULL_DRAWABLE;
				}
			}

			consumers.remove(url);

			// After a failure or cancel, data is null and drawable stays null, so waiting images
			// get a null drawable; after a decode error the loop is skipped and those images stay
			// waiting.
			if (drawable != GdxHelper.NULL_DRAWABLE) {
				for (Iterator<Map.Entry<Image, String>> i = images.entrySet().iterator(); i.hasNext();) {
					Map.Entry<Image, String> e = i.next();
					if (e.getValue().equals(url)) {
						e.getKey().setDrawable(drawable);
						i.remove();
					}
				}
			}

		}

		public void post() {
			GdxHelper.post(this);
		}
	}

}
