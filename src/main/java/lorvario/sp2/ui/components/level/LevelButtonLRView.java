/*
 * A LevelButtonView with its own layout and no added behaviour; LevelsView uses it for leaderboard
 * sets.
 */
package lorvario.sp2.ui.components.level;

import lorvario.common.api.layout.Layout;

@Layout
public class LevelButtonLRView extends LevelButtonView {

}
