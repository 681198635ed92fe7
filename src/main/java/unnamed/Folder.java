package unnamed;

/**
 * A folder holding songs: its name and the path of the folder that contains it.
 */
public class Folder {
    String name;
    String path;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
