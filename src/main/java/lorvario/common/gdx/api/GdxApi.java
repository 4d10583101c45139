/*
 * Declares no members and only groups the Gdx-side APIs under the common Api type.
 */
package lorvario.common.gdx.api;

import lorvario.common.api.Api;

public interface GdxApi extends Api {

}
