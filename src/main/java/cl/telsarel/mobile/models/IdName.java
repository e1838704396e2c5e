package cl.telsarel.mobile.models;

/**
 * An id with a display name; toString returns the name, so spinners and ArrayAdapters show it.
 */
public class IdName {
    int id;
    String name;

    public IdName() {
    }

    public IdName(int id) {
        this.id = id;
    }

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
