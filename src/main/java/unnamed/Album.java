/*
 * Holds one album row as MediaRepository.getAlbums reads it: its MediaStore id, its title, its
 * artist and its number of songs.
 */
package unnamed;

public class Album {
    int id;
    String name;
    String artist;
    int songCount;

    public Album(int id, String name, String artist, int songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.songCount = songCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getSongCount() {
        return songCount;
    }
}
