import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps a fixed first item plus a set of choices. Index 0 is always drawn, and the selection
 * cycles only through indexes 1 and above.
 */
public final class OptionMenu {
    
    private Vector indexes = new Vector<Integer>(2,1);
    private Vector items = new Vector<MenuItem>(2,1);

    private int selected = 0;
    private int itemHeight;
    private BitmapFont font;
    private int wrapWidth;

    /**
     * The constructor
     *
     * @param labelText The text for this item.
     * @param choice The value returned for this item.
     * @param wrapWidth the width the text wraps at.
     * @param font Passed on to the menu item.
     */
    public OptionMenu(String labelText, int choice, int wrapWidth, BitmapFont font) {
        this.wrapWidth = wrapWidth;
        this.font = font;

        // create item to see how big it is
        MenuItem text = new MenuItem(labelText, this.wrapWidth, this.font);
        this.itemHeight = text.contentHeight + 2;
        items.addElement(text);
        indexes.addElement(new Integer(choice));
        
    }

    /**
     * Moves the selection for the given key.
     * @return The value of the selected item, or -1 for an unhandled key.
     */
    public final int navigate(int keyEvent) {
        switch (keyEvent) {
            // Moving back wraps from 1 to the last index and never reaches 0. With a single item,
            // control falls through and ends up returning item 0's value.
            case 2:
                if (hasMultipleItems()) {
                    if (--selected < 1) {
                        selected = indexes.size() - 1;
                    }
                    return ((Integer)indexes.elementAt(selected)).intValue();
                }
                // falls through
            case 3:
                if (hasMultipleItems()) {
                    if (++selected == indexes.size()) {
                        selected = 1;
                    }
                    return ((Integer)indexes.elementAt(selected)).intValue();
                }
                break;
            // This key advances the selection the same way as the forward key, using the shared
            // code below the switch.
            case 4:
                break;
            // Any other key leaves the selection unchanged.
            default:
                return -1;
        }

        if (hasMultipleItems()) {
            if (++selected == indexes.size()) {
                selected = 1;
            }
        }

        return ((Integer)indexes.elementAt(selected)).intValue();
    }

    /**
     * Does this menu hold more than one item?
     * @return True if it has more than one, false otherwise.
     */
    public final boolean hasMultipleItems() {
        return (indexes.size() > 1);
    }

    /**
     * What is the height of an item?
     * @return The height of an item.
     */
    public final int getItemHeight() {
        return itemHeight;
    }

    /**
     * Paint this item to the screen.
     * @param g The graphic context.
     * @param x The x position of the items.
     * @param y The y position of the first item.
     * @param anchor Passed on to each item.
     */
    public final void drawItems(Graphics g, int x, int y, int anchor) {
        MenuItem item = (MenuItem) items.elementAt(0);

        // draw the first item
        item.drawAt(g, x, y, anchor);

        // draw the second item
        if (hasMultipleItems()) {
            // The second item is drawn below the first with the same 2-pixel gap that
            // getItemHeight includes.
            y += item.contentHeight + 2;
            item = (MenuItem) items.elementAt(selected);
            item.drawAt(g, x, y, anchor);
        }
    }
}
