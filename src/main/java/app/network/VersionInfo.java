/*
 * Gson maps the "outdoingpht_version" key into version, which stays null when the key is absent.
 */
package app.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("outdoingpht_version")
    @Expose
    public Integer version;

    public Integer getVersion() {
        return version;
    }
}
