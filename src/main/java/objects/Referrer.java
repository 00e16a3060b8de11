package objects;

/**
 * One entry of the referrers list. tp 1 is a final choice; other entries may hold a JSON array of
 * sub-entries in groups. Missing numbers arrive as -1.
 */
public class Referrer {
    /**
     * These are boxed Integers: compare two of them with equals, since == compares identity
     * outside -128..127. Unboxing a null throws.
     */
    private Integer tp;
    private Integer id;
    private Integer sid;
    private Integer idx;
    private String name;
    private String groups;

    public Referrer(Integer tp, Integer id, Integer sid, Integer idx, String name, String groups) {
        this.tp = tp;
        this.id = id;
        this.sid = sid;
        this.idx = idx;
        this.name = name;
        this.groups = groups;
    }

    public Integer getTp() {
        return tp;
    }

    public Integer getId() {
        return id;
    }

    public Integer getSid() {
        return sid;
    }

    public Integer getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public String getGroups() {
        return groups;
    }

    /**
     * groups is the only field that can change after construction.
     */
    public void setGroups(String groups) {
        this.groups = groups;
    }
}
