/*
 * Pairs an int menu id with a display name; the constructor sets both and setters can replace
 * either.
 */
package objects;

public class CampaignMenuChoice {

    public CampaignMenuChoice(int menu_id, String name) {
        this.menu_id = menu_id;
        Name = name;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    private String Name;

    public int getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(int menu_id) {
        this.menu_id = menu_id;
    }

    private int menu_id;

}
