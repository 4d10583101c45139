package lorvario.sp2.player.google.snapshots;

import lorvario.context.annotations.Autowired;
import lorvario.sp2.player.google.GoogleGamesAdapter;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Base for saved-game backends. Read, write and conflict resolution are abstract; the picker UI
 * and the size limit have defaults.
 */
public abstract class GoogleSnapshots extends GoogleGamesAdapter {
	
	@Autowired
	public GenericPayloadEventManager<GoogleSnapshotsEvent> events;
	
	public GoogleSnapshotData uiSelectedSnapshot;

	@Override
	public void processRequest(HttpRequest request) {
		String cmd = request.getCmd();
		
		if ("ui".equals(cmd)) {
			// The command name doubles as the title. Adding and deleting are allowed, with at most
			// 100 snapshots.
			showSavedGamesUI("ui", true, true, 100);
		}
	}
	
	@Override
	public void processResponse(HttpResponse response, HtmlWriter w) {
		HttpRequest request = response.request;
		String name = request.get("name");
		String type = request.get("type");
		String value = request.get("value");
		
		w.h3(getSimpleName());
		w.commandsForm("refresh", "ui");
		// model may be null before binding, so signedIn falls back to false instead of
		// dereferencing it.
		w.propertyTable("model", model, "signedIn", model != null ? model.isSignedIn() : false, 
				"uiSelectedSnapshot", uiSelectedSnapshot
			);
		w.form();

		w.table();
		// name, type and value are echoed from the previous request so the form keeps its contents
		// between submits.
		w.tr().td("name").td().inputText("name", name, "size", 100).endTd().endTr();
		w.tr().td("type").td().inputText("type", type, "size", 100).endTd().endTr();
		
		w.endTable();
		w.cmd("read").cmd("write").br();
		w.textarea("value", 80, 10).plain(value).endTextarea();

		w.endForm();
		
	}

	
	
	
	/**
	 * Shows the "Select a Saved Game" user interface. Does nothing by default.
	 * 
	 * @param title
	 *            A title to display on the UI
	 * @param allowAddButton
	 *            Whether or not to allow the "new save game" button to be
	 *            displayed
	 * @param allowDelete
	 *            Whether or not to show the delete button
	 * 
	 * @param maxSnapshots
	 *            limit the maximum number of snapshots selectable.
	 */
	public void showSavedGamesUI(String title, boolean allowAddButton,
			boolean allowDelete, int maxSnapshots) {
	}

	/**
	 * Create an empty snapshot object bound to this manager, without loading it
	 * from the server.
	 */
	public GoogleSnapshotData createSnapshot() {
		GoogleSnapshotData res = new GoogleSnapshotData();
		// A fresh instance has no manager, so it is bound here.
		res.manager = this;
		return res;
	}
	
	/**
	 * Load the snapshot with the given name.
	 */
	public abstract GoogleSnapshotData readSnapshot(String name) throws GoogleSnapshotsConflictException;

	/**
	 * Write the snapshot data under the given name.
	 */
	public abstract void writeSnapshot(String name, GoogleSnapshotData data) throws GoogleSnapshotsConflictException;

	/**
	 * Resolve a conflict.
	 */
	public abstract void resolveConflict(GoogleSnapshotsConflict conflict);
	
	/**
	 * The base class reports -1, which is not a usable size; subclasses override this when they
	 * know a real limit.
	 */
	public int getMaxDataSize() {
		return -1;
	}
	
}
