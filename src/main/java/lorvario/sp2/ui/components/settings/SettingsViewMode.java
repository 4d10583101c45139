/*
 * Identifies the four settings tabs; SettingsView starts on audio.
 */
package lorvario.sp2.ui.components.settings;

public enum SettingsViewMode {
    audio, visual, input, cloud;
}
