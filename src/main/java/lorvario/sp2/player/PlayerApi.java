/*
 * init builds one CastItem per entry of castInfoSet, in the set's order, after super.init(). It
 * then binds castSelection to that registry. castInfoSet must therefore be filled before init
 * runs.
 */
package lorvario.sp2.player;

import lorvario.common.api.info.model.InfoSet;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.sp2.player.cast.CastInfo;
import lorvario.sp2.player.cast.CastItem;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.SingleSelection;
import lorvario.util.lang.registry.Registry;

/**
 * Owns the player and the cast list.
 */
public class PlayerApi extends AbstractGdxApi {

	@Autowired
	public Player player;

	@Info("cast")
	public InfoSet<CastInfo> castInfoSet;

	/**
	 * One item per cast info, in the order of the info list
	 */
	public final Registry<CastItem> castItems = LangHelper.registry();

	/**
	 * The item whose text is shown; never empty while there are items.
	 */
	public final SingleSelection<CastItem> castSelection = new SingleSelection<CastItem>();

	@Override
	public void init() {
		super.init();

		for (CastInfo info : castInfoSet) {
			CastItem item = new CastItem();
			item.info = info;
			castItems.add(item);
		}

		// Set before bind so the rule is already in force when the selection attaches to the
		// items.
		castSelection.avoidEmptySelected = true;
		castSelection.bind(castItems);
	}
}
