import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn with a fixed-width image strip, or with the system font when built with no file id.
 */
public final class BitmapFont {

   private int fileId;
   // the supported characters
   private String charset;

   private int charWidth;
   private int charHeight;

   private boolean usesSystemFont = false;
   private Font systemFont = null;
   private int color = 0xFFFFFF;

   // levels of capitalisation mode
   private static int CASE_NONE = 0;
   private static int CASE_UPPER = 1;
   private static int CASE_LOWER = 2;
   private int caseMode = CASE_NONE;

   private Image ellipsisImage;

   /**
    * Creates a new bitmap font, using the id of the image font.
    */
   public BitmapFont(int fileId) {
      // get the attributes
      String charset = (String)ResourceCache.getAttribute(fileId, 0);
      this.fileId = fileId;

      this.charset = charset;

      if(this.charset == null)
         throw new Error("null formatted font, fileid "+fileId);

      Image image = ResourceCache.loadImage(this.fileId);
      if(image != null) {
         // work these out once only for speed
         charWidth = image.getWidth() / charset.length();
         charHeight = image.getHeight();

         // Attribute 1 is an optional case mode, only read when the image loaded.
         Integer mode = (Integer)ResourceCache.getAttribute(fileId, 1);
         // can only apply BitmapFont modifiers to bitmap fonts.
         if(mode != null)
            caseMode = mode.intValue();
      }
   }

   public BitmapFont() {
      // this font will use the system font.
      usesSystemFont = true;
      systemFont = GameHelper.textFont;
   }

   /**
    * Prints a string of text at the given position on the Graphics
    * context.
    * @param g  The graphics context to draw to
    * @param str  The string to draw
    * @param x  The x-coordinate of the anchor point
    * @param y  The y-coordinate of the anchor point
    * @param anchor  The anchor point for the string
    */
   public final void drawString(Graphics g, String str, int x, int y, int anchor) {
      if(usesSystemFont) {
         g.setFont(systemFont);

         int oldColor = g.getColor();
         g.setColor(color);
         g.drawString(str, x, y, anchor);
         g.setColor(oldColor);

         return;
      }

      Image image = ResourceCache.loadImage(this.fileId);

      // if we failed to load the image, draw this via the system instead
      if(image == null) {
         g.drawString(str, x, y, anchor);
         return;
      }

      // calculate the position of the text based on the anchor point
      if((anchor & Graphics.HCENTER) != 0) {
         x -= (str.length() * charWidth) / 2;
      } else if((anchor & Graphics.RIGHT) != 0) {
         x -= str.length() * charWidth;
      }
      if((anchor & Graphics.VCENTER) != 0) {
         y -= charHeight / 2;
      } else if((anchor & Graphics.BOTTOM) != 0) {
         y -= charHeight;
      }


      // alter the case if need be
      if(caseMode != CASE_NONE) {
         if(caseMode == CASE_UPPER)
            str = str.toUpperCase();
         if(caseMode == CASE_LOWER)
            str = str.toLowerCase();
      }

      // draw each image that appears in the string
      int charIndex;
      for(int i=0 ; i<str.length() ; i++) {
         // get the index to the character in the image font
         charIndex = charset.indexOf(str.charAt(i));

         // ignore characters not in the font
         if(charIndex == -1) continue;

         // draw the image
         SpriteSheet.drawAnchored(g, image, x+i*charWidth, y, charIndex*charWidth, 0,
                               charWidth, charHeight, Graphics.TOP|Graphics.LEFT);
      }
   }

   /**
    * Returns the width of a string, in pixels, if it were to be
    * rendered in this font.
    * @param text  The string to measure
    * @return  The width of the text in pixels
    */
   public final int stringWidth(String text) {
      if(usesSystemFont) {
         return systemFont.stringWidth(text);
      }

      // use the fixed character width to work this out
      return text.length() * charWidth;
   }

   /**
    * Returns the height of a character in this font.
    * @return  The height of the font
    */
   public final int getHeight() {
      if(usesSystemFont)
         return systemFont.getHeight();

      return charHeight;
   }

   /**
    * Returns the width of a single character.
    * @return  The width of a single character.
    */
   public final int getCharWidth() {
      if(usesSystemFont)
         return systemFont.stringWidth("回回") >> 1;

      return charWidth;
   }

   /**
    * Wraps a piece of text into lines no longer than the specified width, and
    * returns the broken up piece of text.  This will respect any capitalisation
    * mode of the font.
    * @param text  The text to be wrapped.
    * @param width  The maximum width per line
    * @return  The broken up piece of text.
    */
   public final String[] wrapText(String text, int width) {
      // The case is applied after wrapping, so widths are measured on the text as given.
      String[] lines = SpriteSheet.wrapText(width, text, this);
      if(caseMode != CASE_NONE) {
         for(int i=0 ; i<lines.length ; i++) {
            if(caseMode == CASE_UPPER)
               lines[i] = lines[i].toUpperCase();
            if(caseMode == CASE_LOWER)
               lines[i] = lines[i].toLowerCase();
         }
      }

      return lines;
   }

   /**
    * Prints the first four characters of a string at the given position on
    * the Graphics context, the fourth one replaced by an image.  The text is
    * always anchored at its top-left corner.
    * @param g  The graphics context to draw to
    * @param str  The string to draw
    * @param x  The x-coordinate of the upper-left-most point
    * @param y  The y-coordinate of the upper-left-most point
    * @param anchor  Not used
    */
   public final void drawCountdown(Graphics g, String str, int x, int y, int anchor) {
   try
   {
   	// The image is loaded once and kept. If the load fails, ellipsisImage stays null.
   	if (ellipsisImage==null)
   	{
   	ellipsisImage = Image.createImage("/wuqiongda.png");
   	}
   }
   catch (IOException ex)
      {
         ex.printStackTrace();
      }

      if(usesSystemFont) {
         g.setFont(systemFont);

         int oldColor = g.getColor();
         g.setColor(color);
         g.drawString(str, x, y, Graphics.TOP|Graphics.LEFT);
         g.setColor(oldColor);

         return;
      }

      Image image = ResourceCache.loadImage(this.fileId);

      // if we failed to load the image, draw this via the system instead
      if(image == null) {
         g.drawString(str, x, y,  Graphics.TOP|Graphics.LEFT);
         return;
      }

      // alter the case if need be
      if(caseMode != CASE_NONE) {
         if(caseMode == CASE_UPPER)
            str = str.toUpperCase();
         if(caseMode == CASE_LOWER)
            str = str.toLowerCase();
      }

      // draw each image that appears in the string
      int charIndex;
      for(int i=0 ; i<4 ; i++) {
         // get the index to the character in the image font
         charIndex = charset.indexOf(str.charAt(i));

         // ignore characters not in the font
         if(charIndex == -1) continue;


         // draw the image
         if (i==3) {
         g.drawImage(ellipsisImage, x+i*charWidth, y, Graphics.TOP|Graphics.LEFT);
         }
         else  {
         	SpriteSheet.drawAnchored(g, image, x+i*charWidth, y, charIndex*charWidth, 0,
                               charWidth, charHeight, Graphics.TOP|Graphics.LEFT);
         }

      }
   }

}
