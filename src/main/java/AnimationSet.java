import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * AnimationSet loads and draws an animated set of frames.
 */
final class AnimationSet {

   // the frames of animation
   private Board[] frames;
   // the animation events
   private SlotArray[] groups;

   public AnimationSet() {
   }

   /**
    * Returns false if the header is wrong or the data is short. Integers are stored little-endian,
    * so each one goes through swapBytes.
    */
   public final boolean load(int fileId) {
      byte[] data = GameUtil.readRecord(fileId);

      // read in the data
      String header = data.length < 16 ? "" : new String(data, 0, 16);
      if(!header.equals("DAC v1.0        ")) {
         return false;
      }

      ByteArrayInputStream dais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(dais);
      try {
         // skip the default values
         dis.readInt();
         dis.readInt();
         dis.readInt();
         dis.readInt();

         // read in the executor instruction list
         int length = GameUtil.swapBytes(dis.readInt());
         groups = new SlotArray[length];
         for(int i=0 ; i<length ; i++) {
            int count = GameUtil.swapBytes(dis.readInt());
            groups[i] = new SlotArray(count);
            for(int j=0 ; j<count ; j++) {
               int a = GameUtil.swapBytes(dis.readInt());
               int b = GameUtil.swapBytes(dis.readInt());

               // This check always holds, since i is bounded by length.
               if (i < this.groups.length) {
               	GroupEntry ev = new GroupEntry();
               	ev.eventId = a;
               	ev.target = b;
               	this.groups[i].items[j] = ev;
               }
            }
         }

         // skip some values
         dis.readInt();
         dis.readInt();
         dis.readInt();
         dis.readInt();

         // read in the frames
         length = GameUtil.swapBytes(dis.readInt());
         frames = new Board[length];
         for(int i=0 ; i<length ; i++) {
            int duration = GameUtil.swapBytes(dis.readInt());
            int group = GameUtil.swapBytes(dis.readInt());

            int x = GameUtil.swapBytes(dis.readInt());
            int y = GameUtil.swapBytes(dis.readInt());
            int width = GameUtil.swapBytes(dis.readInt());
            int height = GameUtil.swapBytes(dis.readInt());
            Rect bb = new Rect(x,y,width,height);

            x = GameUtil.swapBytes(dis.readInt());
            y = GameUtil.swapBytes(dis.readInt());
            width = GameUtil.swapBytes(dis.readInt());
            height = GameUtil.swapBytes(dis.readInt());
            Rect hitBox = new Rect(x,y,width,height);

            int count = GameUtil.swapBytes(dis.readInt());
            Board frame = new Board(count);
            frame.duration = duration;
            frame.group = group;
            frame.bounds = new Rect(bb);
            frame.hitBox = new Rect(hitBox);

            this.frames[i] = frame;
            // read in all frame parts
            for(int j=0 ; j<count ; j++) {
               int a = GameUtil.swapBytes(dis.readInt());
               int b = GameUtil.swapBytes(dis.readInt());
               int c = GameUtil.swapBytes(dis.readInt());
               int d = GameUtil.swapBytes(dis.readInt());

               if (i < this.frames.length) {
               	FramePart fp = new FramePart();
               	fp.spriteId = a;
               	fp.offsetX = b;
               	fp.offsetY = c;
               	fp.frame = d;
               	this.frames[i].parts[j] = fp;
               }
            }

         }
         dis.close();
         dais.close();
         return true;
      } catch (Exception e) {
         try {
            dis.close();
            dais.close();
         } catch (Exception e2) {
         }
         return false;
      }

   }

   /**
    * Draws the parts of the given frame at the given location.
    * @param g  The <code>Graphics</code>to draw the animation to
    * @param index  The frame to draw
    * @param x  The x postion of the animation's bound
    * @param y  The y postion of the animation's bound
    * @param facingRight  False to draw the frame mirrored horizontally
    */
   public final void drawFrame(Graphics g, int index, int x, int y, boolean facingRight) {
      for(int i=0; i<frames[index].parts.length; i++) {
         FramePart part = frames[index].parts[i];

         if(facingRight) {
       		GameUtil.getSprite(part.spriteId).drawFrame(g, x+part.offsetX,
                               y+part.offsetY, part.frame, Graphics.LEFT|Graphics.TOP);
         } else {
            // reconstruct the bounding box x/y coordinates
    			GameUtil.getSprite(part.spriteId).drawFrameMirrored(g, x+frames[index].bounds.width-part.offsetX,
                           y+part.offsetY, part.frame, Graphics.TOP|Graphics.RIGHT);
         }
      }


   }

   /**
    * Moves the widget on to the next frame once the current frame's time
    * has run out.
    */
   public final void advanceFrame(int currentFrame, long startTime, long currentTime, Widget widget) {
      // check to see if it is time to advance to the next frame
      if(currentTime - startTime > frames[currentFrame].duration) {
      	SlotArray group = groups[frames[currentFrame].group];
      	if (group.items.length == 0) return;
      	int dest = group.items[0].target;
      	// A target of 999999 means the next frame, in stepFrame and jumpToEvent as well.
      	if (dest == 999999) {
      		// next frame
      		dest = currentFrame + 1;
      	}
      	widget.id = dest;
      	widget.lastTick = currentTime;
      }
   }

	/**
	 * A version with no side effects: it returns the new frame and start time instead of changing
	 * a widget.
	 */
	public final Sample stepFrame(int currentFrame, long startTime, long currentTime) {
      // check to see if it is time to advance to the next frame
      if(currentTime - startTime > frames[currentFrame].duration) {
      	SlotArray group = groups[frames[currentFrame].group];
      	if (group.items.length != 0) {
      		int dest = group.items[0].target;
      		if (dest == 999999) {
      			// next frame
      			dest = currentFrame + 1;
      		}
      		currentFrame = dest;
      	}
      	startTime = currentTime;
      }
      return new Sample(currentFrame, startTime, currentTime);
   }

	public final boolean jumpToEvent(int index, int id, long currentTime, Widget widget) {

		SlotArray group = groups[frames[index].group];

		// find the target of the last entry for this event
		int dest = -1;
		if (id >= 0) {
			// If several entries match, the last one wins. A negative id never matches.
			for (int i = 0; i < group.items.length; i++) {
				if (group.items[i].eventId == id) {
					dest = group.items[i].target;
				}
			}
		}

		if (dest == -1) {
			return false;
		}
		if (dest == 999999) {
			// next frame
			dest = index + 1;
		}
		widget.id = dest;
		widget.lastTick = currentTime;
		return true;
   }

   public final Rect getFrameRect(int index) {
      return frames[index].bounds;
   }

   /**
    * With facingRight false, the box is mirrored across the bounds width: a box at x 2 with width 4 in
    * a 20-wide frame gives x 14.
    */
   public final Rect getFrameBox(int currentFrame, boolean facingRight) {
	Rect rect;
      if(facingRight) {
          rect = frames[currentFrame].hitBox;
      } else {
      	rect = new Rect();
        	rect.width=frames[currentFrame].hitBox.width;
    		rect.height=frames[currentFrame].hitBox.height;
        	rect.x=frames[currentFrame].bounds.width-(frames[currentFrame].hitBox.x+frames[currentFrame].hitBox.width);
        	rect.y=frames[currentFrame].hitBox.y;
   	}

      return rect;
   }

}
