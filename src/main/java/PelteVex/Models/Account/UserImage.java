/*
 * Wraps a single image string, empty until a value is filled in.
 */
package PelteVex.Models.Account;

public class UserImage {
    private String image = "";

    public String getImage() {
        return image;
    }
}
