/*
 * Player profile values set after sign-in. `reset` adds clearing each of these fields to null to
 * the base entity reset; `AbstractGoogleClient` calls it on sign-out.
 */
package lorvario.common.gdx.api.google;

import lorvario.util.lang.AbstractEntity;

public class GoogleClientInfo extends AbstractEntity {
    public String playerId;
    public String playerTokenId;
    public String playerDisplayName;
    public String iconImageUrl;
    public String hiResImageUrl;

    @Override
    public void reset() {
        super.reset();
        this.playerId = null;
        this.playerTokenId = null;
        this.playerDisplayName = null;
        this.iconImageUrl = null;
        this.hiResImageUrl = null;
    }
}
