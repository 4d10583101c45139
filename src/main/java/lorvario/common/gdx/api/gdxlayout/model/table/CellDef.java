/*
 * Per-cell table layout settings: padding, spacing, alignment, expand and fill, sizing, style and
 * skin, and the cell's content as a name, one actor definition or several.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorDef;
import lorvario.util.lang.AbstractEntity;

public class CellDef extends AbstractEntity {
  /**
   * Boxed fields start as null when never assigned, while the primitive sizeToActor starts as
   * false.
   */
  public Float pad;
  public Float padTop;
  public Float padLeft;
  public Float padBottom;
  public Float padRight;
  public String align;
  public String expand;
  public String fill;

  public String text;
  public Integer colspan;

  public Float width;
  public Float height;
  public Float widthPercent;
  public Float heightPercent;

  public Float spaceTop;
  public Float spaceLeft;
  public Float spaceBottom;
  public Float spaceRight;
  public Integer space;

  public String style;
  public String skin;

  public String child;
  public ActorDef childActor;
  public ActorDef[] children;

  public boolean sizeToActor;
}
