/*
 * Wraps text into lines with a BitmapFont and draws it either at a given point through drawAt or
 * inside a fixed box through paint, with optional background fill, vertical scrolling and a scroll
 * indicator. setText wraps against a width fixed at construction and records contentHeight;
 * keyPressed moves scrollOffset within that height, and paint shifts the text by it. Only the Rect
 * constructor sets bounds, so paint and keyPressed do nothing for items built from a string.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem
{
    /**
     * Font height plus 2 pixels of spacing; it is also the scroll step.
     */
    private int lineHeight;
    private String[] lines;
    private BitmapFont font;
    private int width; // text wrap width
    int contentHeight;
    private Rect bounds; // view rect
    private int background; // background color
    private int border; // scroll indicator color
    private int scrollOffset;
    private int visibleLines;
    private int align;
    private int textOffset;
    private boolean centered;
    private int padding = 0;

    private void init(String s, int wrapWidth, BitmapFont f)
    {
        centered = false;
        // Alignment 20 has bit 4 set, so setAlign picks left alignment without reading bounds,
        // which is still null for the string constructor.
        setAlign(20);
        font = f;
        lineHeight = font.getHeight() + 2;
        width = wrapWidth;
        if(s != null)
        {
            setText(s);
            return;
        } else
        {
            lines = null;
            contentHeight = 0;
            return;
        }
    }


    public MenuItem(String s, int wrapWidth, BitmapFont f)
    {
        init(s, wrapWidth, f);
    }

    public MenuItem(Rect r, int borderColor, int backgroundColor, BitmapFont f)
    {
        bounds = new Rect(r);
        // The wrap width leaves room for the 6-pixel indicator column that paint draws at the
        // right edge, plus 4 more pixels.
        init(null, r.width - 6 - 4, f);
        // E.g. a 35-pixel box with a 10-pixel font holds 35 / 12 = 2 full lines; paint uses this
        // count for centering.
        visibleLines = bounds.height / (font.getHeight() + 2);
        background = backgroundColor;
        border = borderColor;

    }
    public final void setText(String s)
    {
        if(lines != null)
        {
            // Replacing text also resets scrollOffset through clear.
            clear();
        }
        lines = font.wrapText(s, width);
        contentHeight = lines.length * (font.getHeight() + 2);
    }

    public final void drawAt(Graphics g, int x, int y, int align)
    {
        if(lines == null)
        {
            return;
        }
        int oldx = g.getClipX(); // to reset afterwards
        int oldy = g.getClipY();
        int oldw = g.getClipWidth();
        int oldh = g.getClipHeight();
        int ax = x;
        int ay = y;

        // The clip box is shifted by the alignment bits, while the lines are drawn at x with the
        // same bits, so BitmapFont applies the alignment to each line. E.g. bit 1, x 60 and width
        // 100 give a clip from 10 to 110.
        if((align & 1) != 0) // align center
        {
            ax = x - width / 2; // ax is center x - half width
        } else
        if((align & 8) != 0) // align right
        {
            ax = x - width; // ax is x - width
        }
        if((align & 2) != 0) // align vertical center
        {
            ay = y - contentHeight / 2; // ay is center y - half contentHeight
        } else
        if((align & 0x20) != 0) // align bottom
        {
            ay = y - contentHeight; // ay = y - contentHeight
        }
        g.clipRect(ax, ay, width, contentHeight);


        int lineheight = 2 + font.getHeight(); // linePadding + fontHeight
        // Only lines inside the caller's clip are drawn, using the clip saved before clipRect.
        // E.g. clip y 50, height 40, y 20 and line height 12 give start 2 and end 6, and end is
        // then capped at lines.length.
        int start = (oldy - y) / lineheight; // first visible line
        int end = start + (oldh / lineheight) + 1; // one past the last visible line
        if(start < 0)
        {
            start = 0;
        }
        if(end > lines.length)
        {
            end = lines.length;
        }

        for(int i = start; i < end; i++) // for each visible line
        {
            font.drawString(g, lines[i], x, y + lineheight * i, align);
        }


        g.setClip(oldx, oldy, oldw, oldh);
    }

    public final void paint(Graphics g)
    {
        if(bounds == null)
        {
            return;
        }
        int oldcolor = g.getColor();
        int oldx = g.getClipX(); // to reset afterwards
        int oldy = g.getClipY();
        int oldw = g.getClipWidth();
        int oldh = g.getClipHeight();

        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // 0xff00ff means no background here, and likewise no scroll indicator for border.
        if(background != 0xff00ff) // paint background
        {
            g.setColor(background);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        int offset = 0;
        // Centered text is pushed down by half the unused lines. E.g. 3 visible lines and 1 text
        // line give an offset of one line height.
        if( centered && lines != null )
            offset = ( visibleLines - lines.length ) / 2 * ( font.getHeight() + 2 );
        drawAt(g, bounds.x + 2 + textOffset, bounds.y - scrollOffset + offset, align);

        // The indicator shows only when the content is taller than the box; its height and
        // position scale by box height over content height. E.g. box 40, content 120 and
        // scrollOffset 60 give a 13-pixel bar 20 pixels below the top.
        if(border != 0xff00ff && bounds.height < contentHeight ) // draw scroll indicator
        {
            g.setColor(border);
            g.drawRect(bounds.x + bounds.width - 6 - 1, bounds.y, 6, bounds.height - 1);
            int indicatorHeight = (bounds.height * bounds.height) / contentHeight;
            int indicatorPos = (scrollOffset * bounds.height) / contentHeight + bounds.y;
            g.fillRect(bounds.x + bounds.width - 6 - 1, indicatorPos, 6, indicatorHeight );
        }

        g.setColor(oldcolor);
        g.setClip(oldx, oldy, oldw, oldh);
    }
    public final void keyPressed(int type)
    {
        if(bounds != null)
        {
            if(type == 0 || type == 9) // scroll up
            {
                // Up keys 0 or 9 and down keys 1 or 15 each move by one line height.
                scrollOffset -= lineHeight;
                if(scrollOffset < 0)
                {
                    scrollOffset = 0;
                }
            }

           if(type == 1 || type == 15) // scroll down
            {
                scrollOffset += lineHeight;
                // Scrolling down is capped at contentHeight minus box height, then floored at 0
                // for content shorter than the box. E.g. content 120 in a 40-pixel box stops at
                // 80.
                if(scrollOffset >= contentHeight - bounds.height)
                {
                    scrollOffset = contentHeight - bounds.height;
                }
                if(scrollOffset < 0)
                {
                    scrollOffset = 0;
                }
            }
        }
    }


    public final boolean hasText()
    {
        // True for any wrapped result, even an empty array.
        if(lines != null)
        {
            return true;
        } else
        {
            return false;
        }
    }
    public final void clear()
    {
        scrollOffset = 0;
        if(lines != null)
        {
            lines = null;
        }
    }
    public final void setAlign(int alignment)
    {
        // Right and center alignment read bounds.width, so they need the Rect constructor. Center
        // sets textOffset to half the width minus 5, e.g. 45 for a 100-pixel box.
        centered = false;
        if((alignment & 4) != 0) // left
        {
            textOffset = 0;
        } else if((alignment & 8) != 0) // right
        {
            textOffset = bounds.width;
        } else if((alignment & 1) != 0) // center
        {
            centered = true;
            textOffset = bounds.width / 2 - 3 - 2;
        }


        align = alignment;
    }

}
