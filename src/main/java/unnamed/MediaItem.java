/*
 * Holds an id, name, count and image string passed to the constructor; getters return the first
 * three, and image has no getter.
 */
package unnamed;

public class MediaItem {
    String image;
    String name;
    int count;
    int id;
    public MediaItem(int id,String name,int count,String image)
    {
        this.id =id;
        this.name = name;
        this.count = count;
        this.image = image;
    }
    public int getId()
    {
        return this.id;
    }
    public String getName()
    {
        return this.name;
    }
    public int getCount()
    {
        return this.count;
    }
}
