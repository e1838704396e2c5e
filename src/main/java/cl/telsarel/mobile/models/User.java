/*
 * A user with a numeric id and a username; the id has a setter but no getter.
 */
package cl.telsarel.mobile.models;

public class User {
    int id;
    String username;

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
