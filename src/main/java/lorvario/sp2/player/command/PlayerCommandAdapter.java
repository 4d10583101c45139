/*
 * Drives the command dialog. init builds a ten-key keypad whose keys all append to one shared
 * Code. Once that Code holds exactly the configured number of digits, executeCommand fetches the
 * command URL with the code appended, using request. The fetched bytes are parsed as a
 * TransientDataStore and written into the preferences data store, then the code is cleared and the
 * dialog hidden. A failure only logs and shows a toast.
 */
package lorvario.sp2.player.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;

import java.io.IOException;

import lorvario.common.gdx.util.AsyncSync;
import lorvario.context.annotations.Info;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerInfo;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.value.MBooleanHolder;

/**
 * Command dialog: a code of {@link PlayerInfo#commandIdLen} digits is sent to
 * {@link PlayerInfo#commandUrl}. The answer is applied as GameErrorSender applies a server's
 * reply: its entries are saved into the local data store.
 */
public class PlayerCommandAdapter extends BindableImpl<Player> {

	/**
	 * System property that replaces PlayerInfo.commandUrl
	 */
	public static final String PROPERTY_URL = "PlayerInfo.commandUrl";

	/**
	 * Milliseconds to wait for the answer
	 */
	static final int TIMEOUT = 10000;

	/**
	 * Keys are created in this string's order, so 0 is the last key.
	 */
	static final String DIGITS = "1234567890";

	@Info
	public PlayerInfo info;

	public final Code code = new Code();

	/**
	 * Keypad, in the order of DIGITS
	 */
	public final Registry<CommandChar> digits = LangHelper.registry();

	@Override
	public void init() {
		super.init();
		// Reads the injected info, so info must be set before init runs. The Code then accepts
		// codes of exactly this length.
		code.len = info.commandIdLen;
		for (int i = 0; i < DIGITS.length(); i++) {
			// Each key gets a one-character string and the same Code instance; for example, index
			// 9 gives "0".
			digits.add(new CommandChar(DIGITS.substring(i, i + 1), code));
		}
	}

	/**
	 * Requests the command URL followed by the code; does nothing until the code is complete.
	 */
	public void executeCommand() {
		// An incomplete code, such as 3 of 4 digits, returns without sending any request.
		if (!code.codeOk.getBoolean()) {
			return;
		}
		// The system property replaces info.commandUrl when it is set. The code is appended with
		// no separator.
		final String url = System.getProperty(PROPERTY_URL, info.commandUrl) + code.value.get();
		log.debugMethod("url", url);

		model.worker.doWithWorking(new AsyncSync() {
			// Carries the parsed answer from async to sync; it stays null when the body is empty.
			TransientDataStore answer;

			@Override
			public void async() throws Exception {
				byte[] bytes = request(url);
				// an empty answer has nothing to apply
				if (bytes.length > 0) {
					answer = new TransientDataStore(bytes);
				}
			}

			@Override
			public void sync() {
				if (answer != null) {
					answer.write(model.preferencesApi.dataStore);
				}
				code.clear();
				model.commandHide();
				model.showToast("Command executed");
			}

			@Override
			public void syncError(Throwable e) {
				// Unlike sync, this path neither clears the code nor hides the dialog.
				log.error(e);
				model.showToast("Command failed");
			}
		});
	}

	/**
	 * GETs the url and returns the body. A failure, a status other than 200 or no answer within
	 * TIMEOUT throws.
	 */
	byte[] request(final String url) throws IOException, InterruptedException {
		final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(url);
		request.setTimeOut(TIMEOUT);
		// Holds the outcome handed over by the listener: a byte[] body or a Throwable. Null means
		// no outcome yet.
		final Object[] result = new Object[1];

		Net.HttpResponseListener listener = new Net.HttpResponseListener() {

			void finished(Object r) {
				// Locks the same monitor the sender waits on, so the result is stored before the
				// waiting thread wakes.
				synchronized (request) {
					result[0] = r;
					request.notify();
				}
			}

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				int status = httpResponse.getStatus().getStatusCode();
				// Only status 200 counts as success; for example, 404 becomes an IOException with
				// the message "HTTP status 404".
				finished(status == HttpStatus.SC_OK ? httpResponse.getResult() : new IOException("HTTP status " + status));
			}

			@Override
			public void failed(Throwable t) {
				finished(t);
			}

			@Override
			public void cancelled() {
				finished(new IOException("cancelled"));
			}
		};

		// The request is sent while this lock is held. A callback on another thread therefore
		// blocks in finished until wait releases the lock, so it cannot notify too early. A
		// callback that already ran leaves result set, and the wait is skipped.
		synchronized (request) {
			Gdx.net.sendHttpRequest(request, listener);
			if (result[0] == null) {
				request.wait(TIMEOUT);
			}
		}

		if (result[0] == null) {
			throw new IOException("No answer from " + url);
		}
		// A stored failure is passed to LangHelper.handleRuntime rather than returned as bytes.
		if (result[0] instanceof Throwable) {
			LangHelper.handleRuntime((Throwable) result[0]);
		}
		return (byte[]) result[0];
	}

	/**
	 * The code typed so far. It takes chars up to len; codeOk holds once it has len chars.
	 */
	public static class Code extends AbstractEntity {

		public int len;

		public final Holder<String> value = LangHelper.holder("");

		public final MBooleanHolder codeEmpty = LangHelper.booleanHolder(true);

		public final MBooleanHolder codeOk = LangHelper.booleanHolder(false);

		/**
		 * A piece that would push the total past len is refused whole. For example, with len 4 and
		 * "123", "4" is taken and a following "5" is ignored.
		 */
		public void append(String s) {
			String v = value.get();
			if (v.length() + s.length() <= len) {
				set(v + s);
			}
		}

		public void deleteLastChar() {
			String v = value.get();
			if (v.length() > 0) {
				set(v.substring(0, v.length() - 1));
			}
		}

		public void clear() {
			set("");
		}

		/**
		 * Every change passes through here, which keeps codeEmpty and codeOk in step with value.
		 */
		void set(String v) {
			value.set(v);
			codeEmpty.setBoolean(v.length() == 0);
			codeOk.setBoolean(v.length() == len);
		}
	}
}
