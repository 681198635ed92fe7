/*
 * Holds one playlist's id, name and track count; the id is kept as a string, which
 * PlaylistFragment parses with Integer.parseInt.
 */
package unnamed;

public class PlaylistItem {
    String id;
    int trackCount;
    String name;
    public PlaylistItem(String id,String name, int trackCount)
    {
        this.id =id ;
        this.name= name ;
        this.trackCount = trackCount;
    }
    public String getId()
    {
        return this.id;
    }
    public String getName()
    {
        return name;
    }
}
