package versionx.facility.GetterSetter;

/**
 * A room of the list: its id (the room's key under the group) and its name.
 */
public class Base {

    /**
     * Parsed from the room's key, so only integer keys fit.
     */
    int id;
    String nm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }
}
