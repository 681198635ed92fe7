/*
 * A song record with public fields for id, title, artist, album, path and favorite, plus a setter
 * and getter for each. Fields can be read or changed directly or through the accessors; the
 * getters return exactly what the fields hold.
 */
package unnamed;

public class SongItem {

    public int id;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String path = "";
    public boolean favorite;


    /**
     * Keeps the defaults: id 0, empty strings and favorite false.
     */
    public SongItem() {
    }

    /**
     * Stores each argument as given, so passing null for a string replaces the empty-string
     * default with null.
     */
    public SongItem(int id,
                    String title,
                    String artist,
                    String album,
                    String path,
                    boolean favorite) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.favorite = favorite;
    }


    public void setId(final int id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setAlbum(final String album) {
        this.album = album;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Like the other setters, this stores the value with no check.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }


    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

}
