package unnamed;

/**
 * A drawer row: its label and icon drawable id.
 */
public class NavigationItem {

    private final String text;
    private final int drawable;

    public NavigationItem(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
