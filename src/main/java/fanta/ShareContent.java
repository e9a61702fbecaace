/*
 * Immutable value describing one share, built only inside this package through ShareManager's
 * factories. The type constant picks the payload: text shares leave imagePath null, and image
 * shares leave text null.
 */
package fanta;

/**
 * What to share: a text or an image file, with a title and a description.
 */
public class ShareContent {
    /**
     * ShareManager treats any type other than TYPE_IMAGE as text.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    private final int type;
    private final String title;
    private final String description;
    private final String text;
    private final String imagePath;

    ShareContent(int type, String title, String description, String text, String imagePath) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.text = text;
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }
}
