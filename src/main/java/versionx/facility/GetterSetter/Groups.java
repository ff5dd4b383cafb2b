package versionx.facility.GetterSetter;

/**
 * A group of a business: its key under "grp" and its name.
 */
public class Groups {

    /**
     * Kept as the key string, unlike Base's id, which is parsed to an int.
     */
    String groupId;
    String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
