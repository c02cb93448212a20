/*
 * Pairs a display title with a drawable resource id, the data that each TermsAdapter row shows.
 */
package app.util;

public class TitledIcon {
    public String title;
    public int iconRes;

    public TitledIcon(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
