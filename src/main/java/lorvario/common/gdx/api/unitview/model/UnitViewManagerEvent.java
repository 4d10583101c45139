package lorvario.common.gdx.api.unitview.model;

import lorvario.util.lang.event.PayloadEnum;

/**
 * Events fired for {@link UnitView} instances, each carrying the view as payload.
 */
public enum UnitViewManagerEvent implements PayloadEnum {

  /**
   * viewAdded fires once a view is bound and has its manager. viewUnbind fires at the start of
   * unbinding, while adapters and renderers are still present.
   */
  viewAdded(UnitView.class), viewUnbind(UnitView.class);

  public final Class<?> payloadType;

  UnitViewManagerEvent(Class<?> type) {
    this.payloadType = type;
  }

  @Override
  public final Class<?> getPayloadType() {
    return payloadType;
  }
}
