/*
 * Table layout definition with background, clipping, skin, style and debug settings, a CellDef of
 * per-cell defaults and the ordered rows.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import java.util.ArrayList;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;
import lorvario.common.gdx.api.gdxlayout.model.WidgetGroupDef;

public class TableDef extends WidgetGroupDef {
  public String backgroundPatch;
  public Boolean clip;
  public String backgroundDrawable;
  public String skin;
  public String style;
  public Boolean debug;
  public CellDef defaults;
  public ArrayList<RowDef> rows;

  @Override
  public ActorType getType() {
    return ActorType.table;
  }

}
