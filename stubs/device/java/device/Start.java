/*
 * The program's start on this machine: the device (stubs/device) runs SupaplexActivity under
 * Robolectric and drives frames in real time until the game exits or -Dstart.seconds (default 60)
 * have passed, printing the game's log and where the debug server listens. The app's data is kept
 * between starts in target/device-data (Device.keepData): deleting it is a fresh install. Run it with
 * `mvn -B test -Dtest=Start -Dstart.seconds=60` (see README). Not a test: surefire runs it only
 * when asked by name.
 */
package device;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lorvario.supaplex.android.SupaplexActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		long seconds = Long.getLong("start.seconds", 60);
		Device.restoreData();
		Device<SupaplexActivity> device = Device.start(SupaplexActivity.class);
		try {
			device.runUntil(() -> device.activity.game != null && device.activity.game.debugApi != null
					&& device.activity.game.debugApi.httpServer.port > 0, 20000);
			if (device.activity.game != null && device.activity.game.debugApi != null) {
				System.out.println("debug server: http://localhost:" + device.activity.game.debugApi.httpServer.port + "/");
			}
			device.run(seconds * 1000);
			System.out.println(device.activity.isFinishing() ? "the game exited" : "stopped after " + seconds + " s");
		}
		finally {
			// what the game wrote stays, also after a crash, as on a phone
			device.stop();
			if (device.activity.game != null && device.activity.game.preferencesApi != null) {
				// the saves the game queued are written before its data is kept
				device.activity.game.preferencesApi.asyncExecutor.shutdown();
				device.activity.game.preferencesApi.asyncExecutor.awaitTermination(5, TimeUnit.SECONDS);
			}
			Device.keepData();
		}
		System.out.println("the app's data is kept in " + Device.KEPT_DATA);
	}
}
