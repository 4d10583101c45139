/*
 * Named values, each with the Android permissions it needs; only `CurrentAccountName` lists one,
 * and the others get an empty array.
 */
package lorvario.common.gdx.api.google;

public enum GoogleVar {
    AppId,
    CurrentAccountName("android.permission.GET_ACCOUNTS"),
    SdkVariant,;

    public final String[] permissions;

    GoogleVar(String... permissions) {
        this.permissions = permissions;
    }
}
