/*
 * States an expansion download moves through, including error and ok.
 */
package lorvario.common.gdx.expansion;

public enum ExpansionManagerState {
    needDownload, downloading, error, ok
}
