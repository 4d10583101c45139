/*
 * One table row, holding its cells as an ordered list.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import java.util.ArrayList;

import lorvario.util.lang.AbstractEntity;

public class RowDef extends AbstractEntity {
  public ArrayList<CellDef> cells;
}
