package app.network;

public class VersionInfo {

    @f.f.d.v.c_2("outdoingpht_version")
    @f.f.d.v.a
    public Integer version;

    /**
     * An Integer, so this can return null; check before unboxing.
     */
    public Integer getVersion() {
        return version;
    }
}
