package lorvario.sp2.player.google.leaderboards;

import lorvario.sp2.player.google.GoogleGamesAdapter;
import lorvario.util.html.HtmlWriter;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Leaderboard adapter whose actions are no-ops here; subclasses override showLeaderboard and
 * submitScore to do real work.
 */
public class GoogleLeaderboards extends GoogleGamesAdapter {
	
	@Override
	public void processRequest(HttpRequest request) {
		String cmd = request.getCmd();
		String id = request.get("id");
		// Unknown or missing commands are ignored, and id is passed on unchecked, so it may be
		// null.
		if ("show".equals(cmd)) {
			showLeaderboard(id);
		} else if ("submitScore".equals(cmd)) {
			submitScore(id, request.getInt("score"));
		}
	}
	
	@Override
	public void processResponse(HttpResponse response, HtmlWriter w) {
		String id = response.request.get("id");

		w.h3(getSimpleName());
		w.commandsForm("refresh");
		w.form();

		w.inputText("id", id);
		// The score field always starts empty; only id is echoed back from the last request.
		w.inputText("score", "");

		w.cmd("show");
		w.cmd("submitScore");

		w.endForm();
		
	}
	
	/**
	* Display the leaderboard with the given ID. Does nothing by default.
	*/
	public void showLeaderboard(String leaderboardId) {
	
	}
	
	/**
	* Submit the provided score to the leaderboard with the
	* given ID. Does nothing by default.
	*/
	public void submitScore(String leaderboardId, long score) {
	
	}

}
