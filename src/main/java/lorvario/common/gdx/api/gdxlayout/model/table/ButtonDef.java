/*
 * Box definition that reports the button actor type and carries a button content variant.
 */
package lorvario.common.gdx.api.gdxlayout.model.table;

import lorvario.common.gdx.api.gdxlayout.model.ActorType;

public class ButtonDef extends BoxDef {
  public Type type;

  @Override
  public ActorType getType() {
    return ActorType.button;
  }

  public enum Type {
      DEFAULT,
      IMAGE,
      TEXT,
      IMAGE_TEXT
  }
}
