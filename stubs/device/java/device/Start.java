/*
 * The program's start on this machine: the device (stubs/device) runs SupaplexActivity under
 * Robolectric and drives frames in real time until the game exits or -Dstart.seconds (default 60)
 * have passed, printing the game's log and where the debug server listens. Run it with
 * `mvn -B test -Dtest=Start -Dstart.seconds=60` (see README). Not a test: surefire runs it only
 * when asked by name.
 */
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lorvario.supaplex.android.SupaplexActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		long seconds = Long.getLong("start.seconds", 60);
		Device<SupaplexActivity> device = Device.start(SupaplexActivity.class);
		device.runUntil(() -> device.activity.game != null && device.activity.game.debugApi != null
				&& device.activity.game.debugApi.httpServer.port > 0, 20000);
		if (device.activity.game != null && device.activity.game.debugApi != null) {
			System.out.println("debug server: http://localhost:" + device.activity.game.debugApi.httpServer.port + "/");
		}
		device.run(seconds * 1000);
		System.out.println(device.activity.isFinishing() ? "the game exited" : "stopped after " + seconds + " s");
		device.stop();
	}
}
