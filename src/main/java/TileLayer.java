/*
 * Keeps one level's tile map and the objects placed on it, all loaded from records. load reads a
 * grid of tileset frame indices and the map size, then loadLayout reads a second record that gives
 * each tile its collision bits and creates the triggers, sprites, enemies, background and scroll
 * rule. load must run before any painting or movement, because it fills tiles, cols, rows and the
 * buffered renderer. On each frame, followTarget sets the scroll position from a target point,
 * paint draws the background and tiles at that scroll plus any shake offset, and moveActor moves
 * actors against the tile collision bits. Scroll, origin and shake state are shared, so
 * getViewRect, drawAt, drawTileAt and paint all convert map positions to the screen the same way.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class TileLayer implements Actionable
{

   /**
    * Screen offset for map coordinates, stored by the most recent drawAt or drawTileAt call, shake
    * included, so later drawing in map space can reuse it.
    */
   public int drawX;
   public int drawY;
   /**
    * When true, followTarget moves layerRenderer and paint draws tiles through it. loadLayout
    * resets this to true, and a background object (layout type 11) sets it false, which makes
    * paint draw tiles one by one.
    */
   private boolean autoScroll = true;
   Trigger eventTrigger;
   /**
    * Platform triggers from layout type 6. The array has two slots beyond the group size, and a
    * layout without platforms gets an empty array of two slots.
    */
   Trigger[] platforms;


   /**
    * Spawner triggers from layout type 8. Of all the triggers, only these carry a start time, an
    * end time of -1 and an extra value.
    */
   Trigger[] spawners;
   Trigger[] pickups;
   AnimatedSprite[] hazards;


   /**
    * One row for each type-5 layout object. Each row is a chain of two-cell-wide sprites: a head,
    * alternating middle pieces, then a tail.
    */
   AnimatedSprite[][] crumbleBlocks;

 
   AnimatedSprite[] springs;
   /**
    * Recreated with five empty slots on every layout load; nothing in this class fills them.
    */
   AnimatedSprite[] effects;
   /**
    * Enemies from layout type 2, with six empty slots after the group. Without any enemies the
    * array is just six empty slots.
    */
   Enemy[] enemies;

   /**
    * Created empty by each loadLayout call; this class adds nothing to it.
    */
   Vector events;
   Trigger goal;
   private Background background;
   AnimatedSprite exitDoor;
   /**
    * Added to an airborne actor's vertical velocity on each moveActor call. load sets it to
    * tileSize / 8, for example 2 for 16-pixel tiles.
    */
   private int gravity;
   protected SpriteSheet tileSet;
   /**
    * Row-major grid of cols * rows entries. value is the tileset frame that gets drawn, and type
    * holds the collision bits written by loadLayout.
    */
   protected SlotData[] tiles;
   protected int cols;
   protected int rows;
   protected int tileSize;
   protected String title;
   /**
    * Buffered tile renderer. It exists only after a non-special load and is null for the special
    * layer.
    */
   private MapBuffer layerRenderer;
   private LevelScreen owner;
   protected Rect bounds;
   /**
    * Map-pixel position of the view's top-left corner. It starts at -1 here and is set to 0 by
    * load.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Centering offset used when the map is narrower or shorter than bounds. It is half the
    * leftover space and is 0 otherwise.
    */
   private int originX;
   private int originY;
   /**
    * Start time and length of the current shake, both measured on GameUtil timer 1.
    */
   private long shakeStart;
   private long shakeDuration;
   /**
    * Shake amplitude in pixels. The sign of the offset flips every framePeriod frames of the frame
    * counter.
    */
   protected int shakeX;
   protected int shakeY;
   protected int frame;
   protected int framePeriod;
   /**
    * Clip saved by applyClip so that restoreClip can put it back.
    */
   private Rect savedClip;
   /**
    * Background parallax offset. It is kept across frames and wrapped into a range that depends on
    * the background kind.
    */
   private int scrollPhase;
   /**
    * Change in scroll from the last followTarget call. It is forced to 0 when the previous scroll
    * was 0 or below.
    */
   private int scrollDeltaX;
   private int scrollDeltaY;
   /**
    * Scroll rule read from layout type 12, and -1 when the layout has none. Mode 0 keeps scrollX
    * at or above limit and raises limit as the view moves right. Mode 2 keeps the view's right
    * edge at or below limit and lowers limit as the view moves left. Mode 1 does the same with the
    * bottom edge and the vertical scroll.
    */
   public byte scrollMode;
   public int limit;
   /**
    * When set, followTarget leaves that axis's scroll unchanged.
    */
   public boolean lockX;
   public boolean lockY;
   /**
    * Set by load when the tile set id is 130. It skips the tile record and the buffered renderer,
    * and paint draws no tiles.
    */
   private boolean special = false;

   /**
    * Only sets defaults. The map size, gravity and tiles stay unset until load, and gravity is 1
    * until load derives it from the tile size.
    */
   public TileLayer(Rect bounds, int tileSize, LevelScreen owner)
   {
      this.tileSet = null;
      this.tiles = null;
      this.layerRenderer = null;
      this.owner = owner;
      this.tileSize = tileSize;
      this.bounds = new Rect(bounds);
      this.scrollX = -1;
      this.scrollY = 0;
      this.gravity = 1;
      this.shakeStart = 0L;
      this.shakeDuration = 0L;
      this.drawX = 0;
      this.drawY = 0;
      this.scrollPhase = 0;
      this.scrollDeltaX = 0;
      this.scrollDeltaY = 0;
      this.limit = 0;
      this.lockX = false;
      this.lockY = false;
      this.savedClip = new Rect();
   }

   public final int getColumns()
   {
      return this.cols;
   }

   public final int getRows()
   {
      return this.rows;
   }

   public final int tileSize()
   {
      return this.tileSize;
   }

   /**
    * Edges count as inclusive: a rectangle whose left edge equals the other's right edge still
    * overlaps. For example, first.x 10 against second.x 0 with width 10 gives true.
    */
   static boolean overlapsX(Rect first, Rect second)
   {
      if (first.x > second.x + second.width)
      {
         return false;
      } else if (first.x + first.width < second.x)
      {
         return false;
      } else
      {
         return true;
      }
   }

   /**
    * Same inclusive test as overlapsX, on the vertical axis.
    */
   static boolean overlapsY(Rect first, Rect second)
   {
      if (first.y > second.y + second.height)
      {
         return false;
      } else if (first.y + first.height < second.y)
      {
         return false;
      } else
      {
         return true;
      }
   }

   /**
    * Combines both axis tests with inclusive edges, so in moveActor a tile that only touches the
    * predicted actor rectangle still counts as a hit.
    */
   public static boolean overlaps(Rect first, Rect second)
   {
      if (first.x > second.x + second.width)
      {
         return false;
      } else if (first.y > second.y + second.height)
      {
         return false;
      } else if (first.x + first.width < second.x)
      {
         return false;
      } else if (first.y + first.height < second.y)
      {
         return false;
      } else
      {
         return true;
      }
   }

   /**
    * True only when rect lies wholly inside the current view rectangle in map coordinates. Equal
    * edges still count as inside.
    */
   final boolean contains(Rect rect)
   {
      Rect view;
      if ((view = this.getViewRect()).x > rect.x)
      {
         return false;
      } else if (view.y > rect.y)
      {
         return false;
      } else if (view.x + view.width < rect.x + rect.width)
      {
         return false;
      } else if (view.y + view.height < rect.y + rect.height)
      {
         return false;
      } else
      {
         return true;
      }
   }

   public final Rect getBounds()
   {
      return this.bounds;
   }

   /**
    * In map coordinates, x works out to scrollX - originX and y to scrollY - originY, with the
    * size of bounds. For example, with the map centered by originX 24 and scrollX 0, the view
    * starts at x -24, left of the map. Each call returns a new Rect.
    */
   public final Rect getViewRect()
   {
      Rect view = new Rect(this.bounds);
      int baseX = this.bounds.x + this.originX;
      int baseY = this.bounds.y + this.originY;
      view.x += this.scrollX - baseX;
      view.y += this.scrollY - baseY;
      return view;
   }

   /**
    * Centers the view on the target and clamps it to 0. It then applies the scrollMode limit and
    * clamps to the map's far edge, updates limit so the view cannot go back, records the scroll
    * deltas for parallax, and moves the buffered renderer. For example, with width 240, a
    * 1600-pixel map and target x 500, scrollX becomes 380. In mode 0 with limit 400 it is raised
    * to 400.
    */
   public final void followTarget(int targetX, int targetY)
   {
      int oldScrollX = this.scrollX;
      int oldScrollY = this.scrollY;
      int width = this.bounds.width;
      if (!this.lockX)
      {
         // A map narrower than the view is pinned at 0; originX already centers it.
         if (width > this.cols * this.tileSize)
         {
            this.scrollX = 0;
         } else
         {
            this.scrollX = targetX - width / 2;
            if (this.scrollX < 0)
            {
               this.scrollX = 0;
            }

            if (this.scrollMode == 0 && this.scrollX < this.limit)
            {
               this.scrollX = this.limit;
            } else if (this.scrollMode == 2 && this.scrollX + width > this.limit)
            {
               // If the limit is smaller than the view width, the limit is pushed out to the
               // view's right edge instead of moving the view.
               if (this.limit - width > 0)
               {
                  this.scrollX = this.limit - width;
               } else
               {
                  this.limit = this.scrollX + width;
               }
            }

            // The map-end clamp comes after the limit, so the map edge wins when the two conflict.
            if (this.scrollX + width >= this.cols * this.tileSize)
            {
               this.scrollX = this.cols * this.tileSize - width;
            }
         }
      }

      int height = this.bounds.height;
      if (!this.lockY)
      {
         if (height > this.rows * this.tileSize)
         {
            this.scrollY = 0;
         } else
         {
            this.scrollY = targetY - height / 2;
            if (this.scrollY < 0)
            {
               this.scrollY = 0;
            }

            // Vertical counterpart of mode 2, in which the bottom edge of the view may not pass
            // limit.
            if (this.scrollMode == 1 && this.scrollY + height > this.limit)
            {
               if (this.limit - height > 0)
               {
                  this.scrollY = this.limit - height;
               } else
               {
                  this.limit = this.scrollY + height;
               }
            }

            if (this.scrollY + height >= this.rows * this.tileSize)
            {
               this.scrollY = this.rows * this.tileSize - height;
            }
         }
      }

      // Ratchets limit in the single direction each mode allows. In mode 0 a later scrollX of 420
      // against limit 400 raises limit to 420, so the view can no longer return left of 420.
      if (this.scrollMode == 0 && this.scrollX > this.limit)
      {
         this.limit = this.scrollX;
      } else if (this.scrollMode == 2 && this.scrollX + width <= this.limit)
      {
         this.limit = this.scrollX + width;
      } else if (this.scrollMode == 1 && this.scrollY + height <= this.limit)
      {
         this.limit = this.scrollY + height;
      }

      // The delta is forced to 0 when the old scroll was 0 or below, which includes the -1 start.
      // A move away from the edge therefore adds no parallax shift on that frame.
      if (oldScrollX > 0)
      {
         this.scrollDeltaX = this.scrollX - oldScrollX;
      } else
      {
         this.scrollDeltaX = 0;
      }

      if (oldScrollY > 0)
      {
         this.scrollDeltaY = this.scrollY - oldScrollY;
      } else
      {
         this.scrollDeltaY = 0;
      }

      // The buffered renderer is only moved when it is used for drawing; the special layer has no
      // renderer.
      if (!this.special && this.autoScroll)
      {
         this.layerRenderer.moveView(this.scrollX, this.scrollY, false);
      }

   }

   /**
    * Shake whose sign flips on every painted frame.
    */
   final void shake(int amplitudeX, int amplitudeY, long duration)
   {
      this.startShake(amplitudeX, amplitudeY, duration, 1);
   }

   /**
    * Resetting frame makes each shake begin with a positive offset. period is used as a divisor in
    * paint, so it must not be 0.
    */
   final void startShake(int amplitudeX, int amplitudeY, long duration, int period)
   {
      this.frame = 0;
      this.framePeriod = period;
      this.shakeX = amplitudeX;
      this.shakeY = amplitudeY;
      this.shakeStart = GameUtil.getTimerElapsed(1);
      this.shakeDuration = duration;
   }

   /**
    * True while less than shakeDuration has passed on timer 1 since startShake.
    */
   final boolean isShaking()
   {
      if (GameUtil.getTimerElapsed(1) - this.shakeStart < this.shakeDuration)
      {
         return true;
      } else
      {
         return false;
      }
   }

   /**
    * Saves the current clip and then clips to the layer bounds. It must be paired with
    * restoreClip, because a second applyClip before the restore overwrites the saved clip.
    */
   final void applyClip(Graphics graphics)
   {
      this.savedClip.x = graphics.getClipX();
      this.savedClip.y = graphics.getClipY();
      this.savedClip.width = graphics.getClipWidth();
      this.savedClip.height = graphics.getClipHeight();
      graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
   }

   final void restoreClip(Graphics graphics)
   {
      graphics.setClip(this.savedClip.x, this.savedClip.y, this.savedClip.width, this.savedClip.height);
   }

   /**
    * Increments the frame counter that drives the shake sign. It draws the background when one is
    * active, then the tiles through the buffered renderer or tile by tile.
    */
   final void paint(Graphics graphics)
   {
      ++this.frame;
      if (this.background.active)
      {
         Graphics g = graphics;
         TileLayer layer1 = this;
         Rect view = this.getViewRect();
         
         // Screen position of map coordinate 0: the layer's corner plus the centering origin,
         // minus the scroll.
         int offsetX = layer1.bounds.x + layer1.originX - layer1.scrollX;
         int offsetY = layer1.bounds.y + layer1.originY - layer1.scrollY;
         if (layer1.isShaking())
         {
            // frame / framePeriod % 2 alternates 0 and 1, so the factor alternates +1 and -1. With
            // period 2, frames 1 to 4 give +1, -1, -1, +1.
            offsetX += (1 - 2 * (layer1.frame / layer1.framePeriod % 2)) * layer1.shakeX;
            offsetY += (1 - 2 * (layer1.frame / layer1.framePeriod % 2)) * layer1.shakeY;
         }

         // Clears the layer to black so that gaps in the background stay black.
         g.setColor(0);
         g.fillRect(layer1.bounds.x, layer1.bounds.y, layer1.bounds.width, layer1.bounds.height);
         // Kind 0 is a horizontal strip of spriteA frames aligned to the map bottom. It scrolls at
         // a quarter of the camera speed, and the area above it is filled with the background
         // color.
         if (layer1.background.kind == 0)
         {
            // The phase moves opposite to the camera at a quarter of its speed. Integer division
            // drops small moves, so a delta of 3 shifts nothing.
            layer1.scrollPhase -= layer1.scrollDeltaX / 4;
            // Wraps the phase within one frame width. With width 64, a phase of -70 becomes -6,
            // and -64 resets to 0.
            if (layer1.scrollPhase % GameUtil.getSprite(layer1.background.spriteA).getFrameWidth() == 0)
            {
               layer1.scrollPhase = 0;
            } else if (layer1.scrollPhase < -GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               layer1.scrollPhase += GameUtil.getSprite(layer1.background.spriteA).getFrameWidth();
            } else if (layer1.scrollPhase > GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               layer1.scrollPhase -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth();
            }

            int startX;
            // Steps back one frame at a time until the first copy starts at or left of the view's
            // left edge, so the edge has no gap.
            for (startX = view.x + layer1.scrollPhase; startX > view.x; startX -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            { }

            // Places the strip so its bottom meets the map bottom, raised by background.offsetY
            // and converted to screen space through offsetY.
            int bottomY = layer1.rows * layer1.tileSize - GameUtil.getSprite(layer1.background.spriteA).getImageHeight() + offsetY - layer1.background.offsetY;

            for (; startX < view.x + view.width; startX += GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               // startX is in map space, so adding offsetX gives roughly bounds.x plus the phase
               // on screen.
               GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, startX + offsetX, bottomY, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Fills the space above the strip with the background's RGB color.
            if (bottomY > 0)
            {
               g.setColor(layer1.background.colorR, layer1.background.colorG, layer1.background.colorB);
               g.fillRect(0, 0, layer1.bounds.width, bottomY);
            }
         } else if (layer1.background.kind == 1)
         {
            // Kind 1 is a vertical column of spriteA images that moves down by tileSize / 3 per
            // frame, adjusted by vertical scroll. With 16-pixel tiles and no scroll, the phase
            // drops by 5 each frame.
            layer1.scrollPhase -= -layer1.scrollDeltaY + layer1.tileSize / 3;
            // Once the phase passes one image height below zero it is pulled back by one height,
            // which keeps the numbers small.
            if (layer1.scrollPhase < -GameUtil.getSprite(layer1.background.spriteA).getImageHeight())
            {
               layer1.scrollPhase += GameUtil.getSprite(layer1.background.spriteA).getImageHeight();
            }

            int startY;
            // Starts the column at or above the top so the first image covers the top edge.
            for (startY = -layer1.scrollPhase; startY > 0; startY -= GameUtil.getSprite(layer1.background.spriteA).getImageHeight())
            { }

            // Stacks copies down to the bottom of the layer, all at the map's left screen edge.
            while (startY < layer1.bounds.height)
            {
               GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, offsetX, startY, 0, Graphics.TOP | Graphics.LEFT);
               startY += GameUtil.getSprite(layer1.background.spriteA).getImageHeight();
            }
         } else if (layer1.background.kind == 2)
         {
            // Kind 2 alternates normal and mirrored spriteA frames. The repeat period is two frame
            // widths, the strip is centered vertically on the map, and the background color fills
            // above and below.
            layer1.scrollPhase -= layer1.scrollDeltaX / 4;
            int doubleWidth = GameUtil.getSprite(layer1.background.spriteA).getFrameWidth() << 1;
            // Same wrap rule as kind 0, using the doubled width.
            if (layer1.scrollPhase % doubleWidth == 0)
            {
               layer1.scrollPhase = 0;
            } else if (layer1.scrollPhase < -doubleWidth)
            {
               layer1.scrollPhase += doubleWidth;
            } else if (layer1.scrollPhase > doubleWidth)
            {
               layer1.scrollPhase -= doubleWidth;
            }

            int startX;
            for (startX = view.x + layer1.scrollPhase; startX > view.x; startX -= doubleWidth)
            { }

            // Vertical center of the map minus half the image height, in screen coordinates.
            int midY = layer1.rows * layer1.tileSize / 2 - GameUtil.getSprite(layer1.background.spriteA).getImageHeight() / 2 + offsetY;

            for (; startX < view.x + view.width; startX += doubleWidth)
            {
               GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, startX + offsetX, midY, 0, Graphics.TOP | Graphics.LEFT);
               GameUtil.getSprite(layer1.background.spriteA).drawFrameMirrored(g, startX + GameUtil.getSprite(layer1.background.spriteA).getFrameWidth() + offsetX, midY, 0, Graphics.TOP | Graphics.LEFT);
            }

            // The area above the strip is filled only when the strip top lies below the view top.
            if (midY > 0)
            {
               g.setColor(layer1.background.colorR, layer1.background.colorG, layer1.background.colorB);
               if (midY > view.y)
               {
                  g.fillRect(0, 0, layer1.bounds.width, midY);
               }
            }

            // Fills below the strip when the strip ends above the map bottom and the view reaches
            // past it.
            if (midY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight() < layer1.rows * layer1.tileSize)
            {
               g.setColor(layer1.background.colorR, layer1.background.colorG, layer1.background.colorB);
               if (view.y + view.height > midY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight())
               {
                  g.fillRect(0, midY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight(), layer1.bounds.width, view.y + view.height - midY - GameUtil.getSprite(layer1.background.spriteA).getImageHeight());
               }
            }
         } else if (layer1.background.kind == 3)
         {
            // Kind 3 stacks spriteA over spriteB at background.offsetY below the map top. The
            // background color fills above, the accent color fills below, and the scrolling is a
            // quarter-speed horizontal parallax.
            layer1.scrollPhase -= layer1.scrollDeltaX / 4;
            // Combined height of the two stacked strips, used to see whether map space is left
            // below them.
            int rowHeight = GameUtil.getSprite(layer1.background.spriteA).getImageHeight() + GameUtil.getSprite(layer1.background.spriteB).getImageHeight();
            if (layer1.scrollPhase % GameUtil.getSprite(layer1.background.spriteA).getFrameWidth() == 0)
            {
               layer1.scrollPhase = 0;
            } else if (layer1.scrollPhase < -GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               layer1.scrollPhase += GameUtil.getSprite(layer1.background.spriteA).getFrameWidth();
            } else if (layer1.scrollPhase > GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               layer1.scrollPhase -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth();
            }

            int startX;
            for (startX = view.x + layer1.scrollPhase; startX > view.x; startX -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            { }

            // This is the top of the two strips in screen space, despite the name.
            int bottomY = offsetY + layer1.background.offsetY;

            for (; startX < view.x + view.width; startX += GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            {
               GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, startX + offsetX, bottomY, 0, Graphics.TOP | Graphics.LEFT);
               GameUtil.getSprite(layer1.background.spriteB).drawFrame(g, startX + offsetX, bottomY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight(), 0, Graphics.TOP | Graphics.LEFT);
            }

            if (bottomY > 0)
            {
               g.setColor(layer1.background.colorR, layer1.background.colorG, layer1.background.colorB);
               g.fillRect(0, 0, layer1.bounds.width, bottomY);
            }

            if (bottomY + rowHeight < layer1.rows * layer1.tileSize)
            {
               g.setColor(layer1.background.accentR, layer1.background.accentG, layer1.background.accentB);
               // The accent fill starts right under spriteA's height, below the top strip.
               if (view.y + view.height > bottomY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight())
               {
                  g.fillRect(0, bottomY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight(), layer1.bounds.width, view.height - (bottomY + GameUtil.getSprite(layer1.background.spriteA).getImageHeight()));
               }
            }
         } else if (layer1.background.kind == 4)
         {
            // Kind 4 tiles spriteA over the whole view and shifts it vertically at a quarter of
            // the vertical scroll, with the phase wrapped within one image height.
            layer1.scrollPhase -= layer1.scrollDeltaY / 4;
            int size = GameUtil.getSprite(layer1.background.spriteA).getImageHeight();
            if (layer1.scrollPhase % size == 0)
            {
               layer1.scrollPhase = 0;
            } else if (layer1.scrollPhase < -size)
            {
               layer1.scrollPhase += size;
            } else if (layer1.scrollPhase > size)
            {
               layer1.scrollPhase -= size;
            }

            int startX;
            for (startX = view.x; startX > view.x; startX -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
            { }

            int startY;
            // Starts the first row at or above the top edge.
            for (startY = offsetY - layer1.scrollPhase; startY > 0; startY -= GameUtil.getSprite(layer1.background.spriteA).getImageHeight())
            { }

            // Draws full rows across the view, then resets startX to the view's left for the next
            // row.
            while (startY < view.y + view.height)
            {
               for (; startX < view.x + view.width; startX += GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
               {
                  GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, startX + offsetX, startY, 0, Graphics.TOP | Graphics.LEFT);
               }

               for (startX = view.x; startX > view.x; startX -= GameUtil.getSprite(layer1.background.spriteA).getFrameWidth())
               { }

               startY += size;
            }
         } else if (layer1.background.kind == 5)
         {
            // Kind 5 draws spriteA and its mirror side by side at the map's screen origin, without
            // parallax.
            GameUtil.getSprite(layer1.background.spriteA).drawFrame(g, offsetX, offsetY, 0, Graphics.TOP | Graphics.LEFT);
            GameUtil.getSprite(layer1.background.spriteA).drawFrameMirrored(g, GameUtil.getSprite(layer1.background.spriteA).getFrameWidth() + offsetX, offsetY, 0, Graphics.TOP | Graphics.LEFT);
         }
      }

      // The tile offset uses the same formula and shake sign as the background, so tiles and
      // background shake together.
      int offsetX = this.bounds.x + this.originX - this.scrollX;
      int offsetY = this.bounds.y + this.originY - this.scrollY;
      if (this.isShaking())
      {
         offsetX += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeX;
         offsetY += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeY;
      }

      // One extra column and two extra rows cover partly visible tiles. With bounds of 240 by 320
      // and 16-pixel tiles, that is 16 columns and 22 rows.
      int tilesVisibleX = this.bounds.width / this.tileSize + 1;
      int firstCol = this.scrollX / this.tileSize;
      int tilesVisibleY = this.bounds.height / this.tileSize + 2;
      int firstRow = this.scrollY / this.tileSize;
      // While the owner's boss is dormant, the layer is blackened and the boss painted. The tiles
      // are then drawn over it tile by tile, because the buffered path below is skipped.
      if (this.owner.boss != null && this.owner.boss.m_dormant)
      {
         graphics.setColor(0);
         graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
         this.owner.boss.paint(graphics);
      }
      if (!this.special)
      {
         if (this.autoScroll && (this.owner.boss == null || !this.owner.boss.m_dormant))
         {
            // The buffered renderer gets the layer bounds shifted by the centering origin.
            Rect area = new Rect(this.bounds);
            area.x += this.originX;
            area.y += this.originY;
            this.layerRenderer.draw(graphics, area, this.scrollX, this.scrollY);
         } else
         {
            // This path is taken when a background is active or the boss is dormant. Rows stop at
            // the map's last row, and each index is checked against the tile array.
            for (int row = firstRow; row < firstRow + tilesVisibleY && row < this.rows; ++row)
            {
               for (int col = firstCol; col < firstCol + tilesVisibleX; ++col)
               {
                  // Indexes past the array, and values above the tileset's frame count, are drawn
                  // as black squares.
                  if (col + row * this.cols < this.tiles.length && this.tiles[col + row * this.cols].value <= this.tileSet.getFrameCount())
                  {
                     this.tileSet.drawFrame(graphics, offsetX + col * this.tileSize, offsetY + row * this.tileSize, this.tiles[col + row * this.cols].value, Graphics.TOP | Graphics.LEFT);
                  } else
                  {
                     graphics.setColor(0);
                     graphics.fillRect(offsetX + col * this.tileSize, offsetY + row * this.tileSize, this.tileSize, this.tileSize);
                  }
               }
            }
         }
      }
   }

   /**
    * Draws black bars over the parts of the view the map does not cover. With width 240 and
    * 16-pixel tiles, side bars appear when cols is 15 or less; cols 12 gives bars 24 pixels wide.
    */
   final void paintBorders(Graphics graphics)
   {
      int offsetY = this.bounds.y + this.originY - this.scrollY;
      if (this.bounds.width / this.tileSize + 1 > this.cols)
      {
         int sideWidth = (this.bounds.width - this.cols * this.tileSize) / 2;
         graphics.setColor(0);
         graphics.fillRect(this.bounds.x, this.bounds.y, sideWidth, this.bounds.height);
         graphics.fillRect(this.bounds.x + this.bounds.width - sideWidth, this.bounds.y, sideWidth, this.bounds.height);
      }

      // Top and bottom bars are used when the map is not taller than the view. The top bar reaches
      // down to the map's top edge on screen.
      if (this.bounds.height / this.tileSize + 1 > this.rows)
      {
         graphics.setColor(0);
         graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, offsetY);
         int bottomY = offsetY + this.rows * this.tileSize;
         graphics.fillRect(this.bounds.x, this.bounds.y + bottomY, this.bounds.width, this.bounds.height - bottomY);
      }

   }

   /**
    * Computes the shaken map-to-screen offset, stores it in drawX and drawY, and passes it to the
    * actor, which adds its own map position.
    */
   final void drawAt(Graphics graphics, Actor actor, boolean flag)
   {
      int baseX;
      int x = (baseX = this.bounds.x - this.scrollX) + this.originX;
      int baseY;
      int y = (baseY = this.bounds.y - this.scrollY) + this.originY;
      if (this.isShaking())
      {
         x += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeX;
         y += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeY;
      }

      this.drawX = x;
      this.drawY = y;
      if (actor != null)
      {
         actor.paint(graphics, x, y);
      }

   }

   /**
    * Same offset as drawAt. The frame is then drawn at the given map-space offset, mirrored or
    * not.
    */
   final void drawTileAt(Graphics graphics, int offsetX, int offsetY, SpriteSheet sprite, int frameIndex, boolean flag, boolean mirrored)
   {
      int baseX;
      int x = (baseX = this.bounds.x - this.scrollX) + this.originX;
      int baseY;
      int y = (baseY = this.bounds.y - this.scrollY) + this.originY;
      if (this.isShaking())
      {
         x += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeX;
         y += (1 - 2 * (this.frame / this.framePeriod % 2)) * this.shakeY;
      }

      this.drawX = x;
      this.drawY = y;
      if (!mirrored)
      {
         sprite.drawFrame(graphics, x + offsetX, y + offsetY, frameIndex, Graphics.TOP | Graphics.LEFT);
      } else
      {
         sprite.drawFrameMirrored(graphics, x + offsetX, y + offsetY, frameIndex, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Checks if the specified area collides with any obstacles.
    *
    * @param rect region to check for obstacle collision.
    * @param mask flags for the type of tile to check against.
    * @see SlotData
    */
   public final boolean collides(Rect rect, byte mask)
   {
      // Trims the rectangle to the map area in pixels. For example, x -5 with width 20 becomes x 0
      // with width 15.
      Rect clipped;
      if ((clipped = new Rect(rect)).x < 0)
      {
         clipped.width -= Math.abs(clipped.x);
         clipped.x = 0;
      } else if (clipped.x + clipped.width > this.cols * this.tileSize)
      {
         clipped.width = this.cols * this.tileSize - clipped.x;
      }

      if (clipped.y < 0)
      {
         clipped.height -= Math.abs(clipped.y);
         clipped.y = 0;
      } else if (clipped.y + clipped.height > this.rows * this.tileSize)
      {
         clipped.height = this.rows * this.tileSize - clipped.y;
      }

      Rect cells;
      (cells = new Rect()).x = clipped.x / this.tileSize;
      if (cells.x < 0)
      {
         cells.x = 0;
      }

      cells.y = clipped.y / this.tileSize;
      if (cells.y < 0)
      {
         cells.y = 0;
      }

      cells.width = clipped.width / this.tileSize;
      if (clipped.x % this.tileSize != 0)
      {
         ++cells.width;
      }

      // Keeps the last checked column at cols - 1 at most.
      if (cells.x + cells.width >= this.cols)
      {
         cells.width = this.cols - cells.x - 1;
      }

      cells.height = clipped.height / this.tileSize;
      if (clipped.y % this.tileSize != 0)
      {
         ++cells.height;
      }

      // Rows are capped at rows - cells.y. The inclusive loop can still reach row == rows, which
      // the index test below rejects.
      if (cells.y + cells.height > this.rows)
      {
         cells.height = this.rows - cells.y;
      }

      for (int row = cells.y; row <= cells.y + cells.height; ++row)
      {
         for (int col = cells.x; col <= cells.x + cells.width; ++col)
         {
            int index;
            // Reports a hit as soon as any tile in range has a type bit in common with mask.
            if ((index = col + row * this.cols) < this.cols * this.rows && (this.tiles[index].type & mask) != 0)
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Updates an actor's position based on their velocity.
    *
    * @param actor actor object to be moved.
    * @param free ignore obstacles in movement.
    * @param skipLanding do not land on solid ground tiles.
    * @param dropThrough allow drop from platforms.
    * @see Actor
    */
   final void moveActor(Actor actor, boolean free, boolean skipLanding, boolean dropThrough)
   {
      // Gravity applies only to actors that are visible and not grounded.
      if (!actor.hidden && !actor.grounded)
      {
         actor.velocityY += this.gravity;
      }

      // Free movement applies velocity with no tile, edge or limit checks.
      if (free)
      {
         actor.bounds.x += actor.velocityX;
         actor.bounds.y += actor.velocityY;
      } else
      {
         Rect region;
         region = new Rect();
         region.y = 0;
         region.x = 0;
         region.width = this.cols;
         region.height = this.rows;
         // Caps falling at one tile per call, so a fall cannot skip past a whole tile row.
         if (actor.velocityY > this.tileSize)
         {
            actor.velocityY = this.tileSize;
         }

         // Bit 16 is always tested. Bit 1 is added when moving right, bit 2 when moving left, bit
         // 8 when falling, and bit 4 when falling without dropThrough. Bit 32 is added for the
         // final test mask.
         byte mask = 16;
         if (actor.velocityX > 0)
         {
            mask = 17;
         }

         if (actor.velocityX < 0)
         {
            mask |= 2;
         }

         if (actor.velocityY > 0)
         {
            mask |= 8;
         }

         if (actor.velocityY > 0 && !dropThrough)
         {
            mask |= 4;
         }

         byte solidMask = (byte)(mask | 32);
         // A removed actor gets onExit once it is more than two of its own widths past the left or
         // right edge of the view, in the direction it is moving.
         if (actor.removed)
         {
            if (actor.velocityX < 0 && actor.bounds.x <= this.getViewRect().x - (actor.bounds.width << 1) || actor.velocityX > 0 && actor.bounds.x >= this.getViewRect().x + this.getViewRect().width + (actor.bounds.width << 1))
            {
               actor.onExit();
            }
         } else if (actor.bounds.x > 0 && (this.scrollMode != 0 || actor.bounds.x > this.limit))
         {
            if ((actor.bounds.x + actor.bounds.width >= region.width * this.tileSize || this.scrollMode == 2 && actor.bounds.x + actor.bounds.width >= this.limit) && actor.velocityX > 0)
            {
               if (this.scrollMode == 2)
               {
                  actor.bounds.x = this.limit - actor.bounds.width;
               } else
               {
                  actor.bounds.x = region.width * this.tileSize - actor.bounds.width;
               }

               actor.dispose();
               actor.velocityX = 0;
            }
         } else if (actor.velocityX < 0)
         {
            if (this.scrollMode == 0)
            {
               actor.bounds.x = this.limit;
            } else
            {
               actor.bounds.x = 0;
            }

            actor.dispose();
         }

         boolean airborne = true;
         Rect tile;
         (tile = new Rect()).width = this.tileSize;
         tile.height = this.tileSize;
         // Predicted rectangle after this step's velocity, tested against tiles and corrected as
         // hits are found.
         Rect moved = new Rect(actor.bounds);
         moved.x += actor.velocityX;
         moved.y += actor.velocityY;
         // Search starts one cell before the predicted rectangle. region.width and region.height
         // are then set to absolute end indexes, two cells past its span. With 16-pixel tiles, x
         // 40 with width 20 gives columns 2 to 6.
         region.x = moved.x / this.tileSize + (moved.x % this.tileSize != 0 ? 1 : 0) - 1;
         if (region.x < 0)
         {
            region.x = 0;
         }

         region.y = moved.y / this.tileSize + (moved.y % this.tileSize != 0 ? 1 : 0) - 1;
         if (region.y < 0)
         {
            region.y = 0;
         }

         region.width = region.x + (moved.width / this.tileSize + (moved.width % this.tileSize != 0 ? 1 : 0)) + 2;
         if (region.width >= this.cols)
         {
            region.width = this.cols - 1;
         }

         region.height = region.y + (moved.height / this.tileSize + (moved.height % this.tileSize != 0 ? 1 : 0)) + 2;
         if (region.height >= this.rows)
         {
            region.height = this.rows - 1;
         }

         boolean blockedX = false;

         // Rows are scanned bottom-up, so the lower tiles are resolved first and the later tests
         // see the corrected predicted rectangle.
         for (int row = Math.min(region.y + region.height, this.rows - 1); row >= region.y; --row)
         {
            for (int col = region.x; col <= region.width; ++col)
            {
               int index;
               if ((index = col + row * this.cols) < this.tiles.length && (this.tiles[index].type & solidMask) != 0)
               {
                  tile.x = col * this.tileSize;
                  tile.y = row * this.tileSize;
                  if (overlaps(tile, moved))
                  {
                     // Rising into a bit-16 tile whose bottom is at or above the actor's current
                     // top snaps the actor under it and stops vertical motion.
                     if (actor.velocityY < 0 && (this.tiles[index].type & 16) != 0 && actor.bounds.y >= tile.y + tile.height)
                     {
                        actor.bounds.y = tile.y + tile.height;
                        moved.y -= actor.velocityY;
                        actor.velocityY = 0;
                     } else
                     {
                        int h = actor.bounds.height;
                        // A paused actor with zOrder 2 uses a two-tile height for the landing
                        // test.
                        if (actor.paused && actor.zOrder == 2)
                        {
                           h = this.tileSize << 1;
                        }

                        // Landing needs the actor to be falling with its bottom at or above the
                        // tile top. The tile must have bit 8 or bit 4, or bit 16 with the actor's
                        // left edge within the tile's span.
                        if (actor.velocityY > 0 && ((this.tiles[index].type & 8) != 0 || (this.tiles[index].type & 4) != 0 || (this.tiles[index].type & 16) != 0 && actor.bounds.x >= tile.x && actor.bounds.x <= tile.x + tile.width) && actor.bounds.y + h <= tile.y)
                        {
                           // Bit 4 tiles hand off to placeOnGround and leave velocity and the
                           // airborne flag alone. Other tiles snap the actor on top unless
                           // skipLanding is set.
                           if ((this.tiles[index].type & 4) != 0)
                           {
                              actor.placeOnGround(tile.y);
                           } else if (!skipLanding)
                           {
                              actor.bounds.y = tile.y - actor.bounds.height;
                              moved.y -= actor.velocityY;
                              actor.velocityY = 0;
                              actor.reset();
                              airborne = false;
                           }
                        } else if (actor.velocityX > 0 && actor.bounds.x <= tile.x && (this.tiles[index].type & 1) != 0 || actor.velocityX < 0 && actor.bounds.x >= tile.x + tile.width && (this.tiles[index].type & 2) != 0)
                        {
                           if (actor.velocityX > 0)
                           {
                              actor.bounds.x = tile.x - actor.bounds.width;
                           } else
                           {
                              actor.bounds.x = tile.x + tile.width;
                           }

                           // velocityX is not zeroed here; blockedX stops it from being applied
                           // after the scan.
                           moved.x -= actor.velocityX;
                           actor.dispose();
                           blockedX = true;
                           airborne = false;
                        }
                     }
                  }
               }
            }
         }

         // Horizontal velocity is applied only when no side hit occurred. Vertical velocity is
         // always applied and is 0 after a landing or ceiling hit.
         if (!blockedX)
         {
            actor.bounds.x += actor.velocityX;
         }

         actor.bounds.y += actor.velocityY;
         // A visible actor that is still falling, with no landing or side hit, has dirty cleared.
         if (airborne && actor.velocityY > 0 && !actor.hidden)
         {
            actor.dirty = false;
         }

      }
   }

   public final byte getScrollState()
   {
      return this.scrollMode;
   }

   /**
    * Only mode 1 uses this. It is true when position is past the limit, which is the bottom-edge
    * cap, and false in every other mode.
    */
   public final boolean isBeyondLimit(int position)
   {
      if (this.scrollMode == 1 && position > this.limit)
      {
         return true;
      } else
      {
         return false;
      }
   }

   /**
    * Reads the tile record, sizes the map, derives gravity, centers the map in bounds and loads
    * the layout. Only then does it build the buffered renderer. It returns true for the special
    * layer, otherwise whether a tileset was found. Read errors are caught, and the values read
    * before them are kept.
    */
   public final boolean load(int tileSetId, int recordId, int layoutId)
   {
      this.special = (tileSetId == 130);
      ByteArrayInputStream stream = null;
      DataInputStream dataStream = null;
      int frameCount = 0;
      if (!this.special)
      {
         this.tileSet = GameUtil.getSprite(tileSetId);
         frameCount = this.tileSet.getFrameCount();
         stream = new ByteArrayInputStream(GameUtil.readRecord(recordId));
         dataStream = new DataInputStream(stream);
      }

      this.scrollX = 0;
      this.scrollY = 0;

      try
      {
         if (!this.special)
         {
            // DataInputStream reads big-endian ints: tile size, columns, rows, then one frame
            // index per tile in row-major order.
            this.tileSize = dataStream.readInt();
            this.cols = dataStream.readInt();
            this.rows = dataStream.readInt();
            // 16-pixel tiles give a gravity of 2 and 8-pixel tiles give 1.
            this.gravity = this.tileSize / 8;
            this.tiles = new SlotData[this.cols * this.rows];

            for (int index = 0; index < this.cols * this.rows; ++index)
            {
               if (this.tiles[index] == null)
               {
                  this.tiles[index] = new SlotData();
               }

               this.tiles[index].value = dataStream.readInt();
               // Indexes at or past the tileset's frame count are replaced with 9999.
               if (this.tiles[index].value >= frameCount)
               {
                  this.tiles[index].value = 9999;
               }
            }

            dataStream.close();
            stream.close();
         } else
         {
           // the special layer is sized from sprite 42 instead of a map record
           this.tileSize = GameUtil.getScreenWidth() >= 240 ? 16 : 8;
         // The column count is twice the sprite's frame width in tiles. The tiles keep their
         // default value and type, because no tile record is read.
         this.cols = (GameUtil.getSprite(42).getFrameWidth() << 1) / this.tileSize;
        this.rows = GameUtil.getSprite(42).getImageHeight() / this.tileSize;
        this.gravity = this.tileSize / 8;
        this.tiles = new SlotData[this.cols * this.rows];

        for(int index = 0; index < this.cols * this.rows; ++index)
        {
           if(this.tiles[index] == null)
           {
              this.tiles[index] = new SlotData();
           }
        }
         }
      } catch (Exception e)
      {
         try
         {
            if (dataStream != null)
            {
               dataStream.close();
            }

            if (stream != null)
            {
               stream.close();
            }
         } catch (Exception e1)
         {
         }
      }

      // Centers a small map. For example, bounds width 240 with 12 columns of 16 pixels gives
      // originX 24.
      this.originX = this.originY = 0;
      if (this.cols * this.tileSize < this.bounds.width)
      {
         this.originX = (this.bounds.width - this.cols * this.tileSize) / 2;
      }

      if (this.rows * this.tileSize < this.bounds.height)
      {
         this.originY = (this.bounds.height - this.rows * this.tileSize) / 2;
      }

      // loadLayout writes into tiles, so it must run after the grid above is allocated.
      this.loadLayout(layoutId);
      if (this.layerRenderer != null)
      {
         this.layerRenderer = null;
      }

      if (this.special)
      {
         return true;
      } else
      {
         // The renderer is built only after both records are loaded.
         this.layerRenderer = new MapBuffer(this);
         if (this.tileSet != null)
         {
            return true;
         } else
         {
            return false;
         }
      }
   }

   private void loadLayout(int recordId)
   {
      // Background, autoScroll and scrollMode are reset before reading, so a layout without those
      // objects gets no background, buffered drawing and mode -1.
      this.background = new Background();
      this.background.active = false;
      this.autoScroll = true;
      this.scrollMode = -1;
      ByteArrayInputStream byteStream = new ByteArrayInputStream(GameUtil.readRecord(recordId));
      DataInputStream dataStream = new DataInputStream(byteStream);
      this.title = (String)ResourceCache.getAttribute(recordId, 0);

      try
      {
         // skip the unused header values
         dataStream.readInt();
         dataStream.readInt();
         dataStream.readInt();
         dataStream.readInt();
         // Every value after the header passes through GameUtil.swapBytes. cell is the pixel size
         // of one layout unit, and every object position and size is multiplied by it.
         int cell = GameUtil.swapBytes(dataStream.readInt());
         int mapWidth = GameUtil.swapBytes(dataStream.readInt());
         int mapHeight = GameUtil.swapBytes(dataStream.readInt());

         // Type bits are indexed by the layout's own width, so that width must equal cols for
         // types to match their tiles. The cast keeps the low 8 bits.
         for (int row = 0; row < mapHeight; ++row)
         {
            for (int col = 0; col < mapWidth; ++col)
            {
               this.tiles[row * mapWidth + col].type = (byte)GameUtil.swapBytes(dataStream.readInt());
            }
         }

         // Objects come in groups. A header of type and count is read whenever the previous group
         // runs out. For example, a header of type 6 with count 3 at index 0 covers indexes 0 to
         // 2, and index 3 reads a new header.
         int objectCount = GameUtil.swapBytes(dataStream.readInt());
         int type = 0;
         int groupSize = 0;
         int groupStart = -1;
         int[] fields = new int[30];
         this.events = new Vector();
         this.exitDoor = null;
         this.goal = null;
         this.eventTrigger = null;
         this.platforms = this.spawners = this.pickups = null;
         this.hazards = this.springs = null;
         this.crumbleBlocks = null;
         this.enemies = null;

         for (int index = 0; index < objectCount; ++index)
         {
            if (index > groupStart + (groupSize - 1) || groupStart == -1)
            {
               type = GameUtil.swapBytes(dataStream.readInt());
               groupSize = GameUtil.swapBytes(dataStream.readInt());
               groupStart = index;
            }

            // Each object has four ints: two leading values, where the second is the number of
            // extra ints that follow, then x and y in cells. The extras fill fields from index 4,
            // so the 30-slot array holds at most 26.
            fields[0] = GameUtil.swapBytes(dataStream.readInt());
            fields[1] = GameUtil.swapBytes(dataStream.readInt());
            fields[2] = GameUtil.swapBytes(dataStream.readInt());
            fields[3] = GameUtil.swapBytes(dataStream.readInt());

            for (int extra = 0; extra < fields[1]; ++extra)
            {
               fields[extra + 4] = GameUtil.swapBytes(dataStream.readInt());
            }

            // Group arrays are allocated on a group's first object and filled by position within
            // the group. A later group of the same type replaces the earlier array.
            switch (type)
            {
               case 0:
               case 1:
               {
                  // Types 0 and 1 both become pickup triggers, with size from fields 5 and 6 in
                  // cells, and kind, group and flags from fields 4, 7 and 8.
                  if (groupStart == index)
                  {
                     this.pickups = new Trigger[groupSize];
                  }

                  Trigger trigger;
                  (trigger = new Trigger()).bounds = new Rect();
                  trigger.bounds.x = fields[2] * cell;
                  trigger.bounds.y = fields[3] * cell;
                  trigger.bounds.width = fields[5] * cell;
                  trigger.bounds.height = fields[6] * cell;
                  trigger.kind = fields[4];
                  trigger.group = fields[7];
                  trigger.flags = fields[8];
                  trigger.startTime = 0L;
                  trigger.endTime = 0L;
                  this.pickups[index - groupStart] = trigger;
                  break;
               }
               case 2:
               {
                  if (groupStart == index)
                  {
                     this.enemies = new Enemy[groupSize + 6];
                  }

                  int range;
                  // A detection range of 0 in the layout means the default of 25.
                  if (fields[5] != 0)
                  {
                     range = fields[5];
                  } else
                  {
                     range = 25;
                  }

                  LevelScreen screen;
                  Enemy enemy = new Enemy(fields[7], fields[2] * cell, fields[3] * cell, fields[6] != 0, true, (screen = this.owner).player, this.owner, (byte)fields[4], (byte)fields[8], range, false, false);
                  this.enemies[index - groupStart] = enemy;
                  break;
               }
               case 3:
               {
                  if (groupStart == index)
                  {
                     this.springs = new AnimatedSprite[groupSize];
                  }

                  new AnimatedSprite((byte)0, 0, 229);
                  byte springType;
                  // Type 1 springs use sprite 227 and all others use sprite 229. The bounds take
                  // that sprite's frame size.
                  int spriteId = (springType = (byte)fields[4]) == 1 ? 227 : 229;
                  AnimatedSprite sprite;
                  (sprite = new AnimatedSprite(springType, fields[5], spriteId)).bounds.x = fields[2] * cell;
                  sprite.bounds.y = fields[3] * cell;
                  sprite.bounds.width = GameUtil.getSprite(spriteId).getFrameWidth();
                  sprite.bounds.height = GameUtil.getSprite(spriteId).getImageHeight();
                  if (springType == 1)
                  {
                     // For type 1, the starting y is kept in phase, and direction is reset.
                     sprite.phase = sprite.bounds.y;
                     sprite.direction = 0;
                  } else if (springType == 2)
                  {
                     // For type 2, the sprite is centered on one tile and moved down half a tile.
                     // With 16-pixel tiles and width 20, x moves right by 6 and y down by 8.
                     sprite.bounds.x += (this.tileSize - (sprite.bounds.width - this.tileSize)) / 2;
                     sprite.bounds.y += this.tileSize / 2;
                  }

                  this.springs[index - groupStart] = sprite;
                  break;
               }
               case 4:
                  // A single event trigger; a later type-4 object replaces the earlier one.
                  this.eventTrigger = new Trigger();
                  this.eventTrigger.bounds = new Rect();
                  this.eventTrigger.bounds.x = fields[2] * cell;
                  this.eventTrigger.bounds.y = fields[3] * cell;
                  this.eventTrigger.bounds.width = fields[5] * cell;
                  this.eventTrigger.bounds.height = fields[6] * cell;
                  this.eventTrigger.kind = fields[4];
                  this.eventTrigger.group = 0;
                  this.eventTrigger.flags = 0;
                  this.eventTrigger.startTime = 0L;
                  this.eventTrigger.endTime = 0L;
                  break;
               case 5:
               {
                  if (groupStart == index)
                  {
                     this.crumbleBlocks = new AnimatedSprite[groupSize][];
                  }

                  // The length field counts cells and each piece spans two cells. Length 8 gives 4
                  // pieces: a head, piece 1 with variant 0, piece 2 with variant 1, and a tail at
                  // index 3, all raised a quarter cell.
                  int links = fields[4] / 2;
                  int startX = fields[2] * cell;
                  int linkW = cell << 1;
                  int startY = fields[3] * cell;
                  int chain = index - groupStart;
                  this.crumbleBlocks[chain] = new AnimatedSprite[links];
                  AnimatedSprite sprite;
                  (sprite = new AnimatedSprite((byte)3, links, 215)).setPhase(1);
                  sprite.setTriggerTime(-1L);
                  sprite.bounds.x = startX;
                  sprite.bounds.y = startY - cell / 4;
                  sprite.bounds.width = linkW;
                  sprite.bounds.height = GameUtil.getSprite(215).getImageHeight();
                  this.crumbleBlocks[chain][0] = sprite;

                  int link;
                  for (link = 1; link < links - 1; ++link)
                  {
                     int variant = 0;
                     if ((link & 1) != 1)
                     {
                        variant = 1;
                     }

                     AnimatedSprite part;
                     (part = new AnimatedSprite((byte)3, 0, variant + 216)).setPhase(0);
                     part.setTriggerTime(-1L);
                     part.bounds.x = startX + link * linkW;
                     part.bounds.y = startY - cell / 4;
                     part.bounds.width = linkW;
                     part.bounds.height = GameUtil.getSprite(variant + 216).getImageHeight();
                     this.crumbleBlocks[chain][link] = part;
                  }

                  AnimatedSprite part;
                  (part = new AnimatedSprite((byte)3, 0, 218)).setPhase(0);
                  part.setTriggerTime(-1L);
                  part.bounds.x = startX + (links - 1) * linkW;
                  part.bounds.y = startY - cell / 4;
                  part.bounds.width = linkW;
                  part.bounds.height = GameUtil.getSprite(218).getImageHeight();
                  // After the loop, link equals links - 1, so the tail fills the last slot.
                  this.crumbleBlocks[chain][link] = part;
                  break;
               }
               case 6:
               {
                  if (groupStart == index)
                  {
                     // Two slots beyond the group size, matching the two-slot default used when
                     // there are no platforms.
                     this.platforms = new Trigger[groupSize + 2];
                  }

                  Trigger trigger;
                  (trigger = new Trigger()).bounds = new Rect();
                  trigger.bounds.x = fields[2] * cell;
                  trigger.bounds.y = fields[3] * cell;
                  // Platforms are fields[4] cells wide and one cell tall.
                  trigger.bounds.width = cell * fields[4];
                  trigger.bounds.height = cell;
                  trigger.kind = 0;
                  trigger.group = 0;
                  trigger.flags = 0;
                  trigger.startTime = 0L;
                  trigger.endTime = 0L;
                  this.platforms[index - groupStart] = trigger;
                  break;
               }
               case 7:
               {
                  if (groupStart == index)
                  {
                     this.hazards = new AnimatedSprite[groupSize];
                  }

                  AnimatedSprite sprite;
                  (sprite = new AnimatedSprite((byte)4, 0, 219)).bounds.x = fields[2] * cell;
                  sprite.bounds.y = fields[3] * cell;
                  sprite.bounds.width = GameUtil.getSprite(219).getFrameWidth();
                  sprite.bounds.height = GameUtil.getSprite(219).getImageHeight();
                  this.hazards[index - groupStart] = sprite;
                  break;
               }
               case 8:
               {
                  if (groupStart == index)
                  {
                     this.spawners = new Trigger[groupSize];
                  }

                  Trigger trigger;
                  (trigger = new Trigger()).bounds = new Rect();
                  trigger.bounds.x = fields[2] * cell;
                  trigger.bounds.y = fields[3] * cell;
                  trigger.bounds.width = cell * fields[4];
                  trigger.bounds.height = cell;
                  trigger.kind = fields[5];
                  trigger.group = fields[6];
                  trigger.flags = fields[7];
                  // The spawner start time comes from the layout, and the end time starts at -1.
                  trigger.startTime = fields[8];
                  trigger.endTime = -1L;
                  trigger.extra = fields[9];
                  this.spawners[index - groupStart] = trigger;
                  break;
               }
               case 9:
                  this.exitDoor = new AnimatedSprite((byte)5, fields[4], 220);
                  this.exitDoor.bounds.x = fields[2] * cell;
                  this.exitDoor.bounds.y = fields[3] * cell;
                  // The exit door's phase comes from field 5 and its sprite argument from field 4.
                  // Its size is not set here.
                  this.exitDoor.phase = fields[5];
                  break;
               case 10:
                  this.goal = new Trigger();
                  this.goal.bounds = new Rect();
                  this.goal.bounds.x = fields[2] * cell;
                  this.goal.bounds.y = fields[3] * cell;
                  // The goal is one cell tall and fields[4] cells wide.
                  this.goal.bounds.width = cell * fields[4];
                  this.goal.bounds.height = cell;
                  break;
               case 11:
                  // Turning off autoScroll makes paint draw tiles one by one over the background.
                  this.background.active = true;
                  this.autoScroll = false;
                  this.background.kind = fields[4];
                  this.background.spriteA = fields[5];
                  this.background.colorR = fields[6];
                  this.background.colorG = fields[7];
                  this.background.colorB = fields[8];
                  this.background.offsetY = fields[9];
                  this.background.accentR = fields[10];
                  this.background.accentG = fields[11];
                  this.background.accentB = fields[12];
                  this.background.spriteB = fields[13];
                  break;
               case 12:
                  this.scrollMode = (byte)fields[4];
                  break;
            }
         }

         // Groups missing from the layout get empty arrays, so callers can iterate without null
         // checks. Platforms and enemies still keep their spare slots.
         if (this.platforms == null)
         {
            this.platforms = new Trigger[2];
         }

         if (this.spawners == null)
         {
            this.spawners = new Trigger[0];
         }

         if (this.pickups == null)
         {
            this.pickups = new Trigger[0];
         }

         if (this.hazards == null)
         {
            this.hazards = new AnimatedSprite[0];
         }

         if (this.crumbleBlocks == null)
         {
            this.crumbleBlocks = new AnimatedSprite[0][];
         }

         if (this.springs == null)
         {
            this.springs = new AnimatedSprite[0];
         }

         if (this.enemies == null)
         {
            this.enemies = new Enemy[6];
         }

         this.effects = new AnimatedSprite[5];
         dataStream.close();
         byteStream.close();
      } catch (Exception e)
      {
         try
         {
            dataStream.close();
            byteStream.close();
         } catch (Exception e1)
         {
         }
      }
   }

   /**
    * Picks a respawn point in map pixels. If an exit door exists, it is a fixed spot 3 tiles right
    * and 8 tiles down from the view corner. Otherwise it is the best visible tile with bit 8, or 3
    * tiles right and 4 tiles down when no such tile exists. With 16-pixel tiles, an exit door and
    * the view at (320, 0), the result is (368, 128).
    */
   public final Rect getRespawnRect()
   {
      Rect spawn;
      spawn = new Rect();
      spawn.height = 1;
      spawn.width = 1;
      Rect view = this.getViewRect();
      // Converts the view to cell units, so the scan below runs over tile indexes.
      view.x /= this.tileSize;
      view.y /= this.tileSize;
      view.width /= this.tileSize;
      view.height /= this.tileSize;
      // On save level 10 the search covers 20 more columns to the right.
      if (((GameSwitcher)Contra4.gameCanvas.currentScreen).save.level == 10)
      {
         view.width += 20;
      }

      if (view.width > this.cols - 1)
      {
         view.width = this.cols - 1;
      }

      if (view.height > this.rows - 1)
      {
         view.height = this.rows - 1;
      }

      if (view.width > this.cols - 1)
      {
         view.width = this.cols - 1;
      }

      if (view.height > this.rows - 1)
      {
         view.height = this.rows - 1;
      }

      Rect found = new Rect(-1, -1, 0, 0);

      // Rows run top to bottom and columns right to left, and every match overwrites found. The
      // result is therefore the leftmost matching column in the lowest row with a match. The
      // view's first column itself is not scanned.
      for (int row = view.y; row <= view.y + view.height; ++row)
      {
         for (int col = view.x + view.width - 1; col > view.x; --col)
         {
            int index;
            if ((index = col + row * this.cols) < this.cols * this.rows && index >= 0 && (this.tiles[index].type & 8) != 0)
            {
               found.x = col * this.tileSize;
               found.y = row * this.tileSize;
            }
         }
      }

      if (this.exitDoor != null)
      {
         Rect viewRect = this.getViewRect();
         int viewX = viewRect.x;
         spawn.x = viewX + this.tileSize * 3;
         int viewY = viewRect.y;
         spawn.y = viewY + (this.tileSize << 3);
      } else if (found.x == -1 && found.y == -1)
      {
         Rect viewRect = this.getViewRect();
         int viewX = viewRect.x;
         spawn.x = viewX + this.tileSize * 3;
         int viewY = viewRect.y;
         spawn.y = viewY + (this.tileSize << 2);
      } else
      {
         // A found tile returns its top-left corner with zero width and height, unlike the 1 by 1
         // fallback rectangles.
         spawn = found;
      }

      return spawn;
   }

   final LevelScreen getOwner()
   {
      return this.owner;
   }
}
