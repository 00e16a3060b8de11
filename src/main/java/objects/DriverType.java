package objects;

/**
 * A driver type offered with the nearby taxis. drv_id is a bit flag; checked is the user's tick in
 * the call dialog.
 */
public class DriverType {
    private int drv_id;
    private String name;
    private String image_url;
    /**
     * Starts false; only setChecked and copy change it.
     */
    private boolean checked;

    /**
     * A copy with the same values, so ticking it leaves this one unchanged.
     */
    public DriverType copy() {
        // Every field is copied, including the tick; a field added to the class must be added here
        // too, or copies lose it.
        DriverType copy = new DriverType();
        copy.drv_id = drv_id;
        copy.name = name;
        copy.image_url = image_url;
        copy.checked = checked;
        return copy;
    }

    public int getDrv_id() {
        return drv_id;
    }

    public void setDrv_id(int drv_id) {
        this.drv_id = drv_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is a setter but no getter here; copy still carries the value.
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
