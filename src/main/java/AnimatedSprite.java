/*
 * A sprite-sheet actor whose type, fixed at construction, picks its size, the frame paint draws
 * and the work update does. Type 1 zigzags left around a y stored in phase, and type 2 runs a
 * timed step cycle on GameUtil timer 1. Type 5 moves by velocityY until it reaches phase. Callers
 * seed phase and phaseStartTime through setPhase and setTriggerTime.
 */
import javax.microedition.lcdui.Graphics;

final class AnimatedSprite extends Actor
{
	public boolean mirrored = false;
	private long stepInterval;
	private long lastStepTime;
	private int step;
	private byte type;
		
	protected int frame;
	protected int phase;
	protected int direction;
	private long phaseStartTime;
	private SpriteSheet sprite;
	
	/**
	 * Type 5 treats addFrame as a width in quarter frames: a 16 pixel frame with addFrame 8 gives
	 * 16 * 8 / 4 = 32, and frame is then cleared to 0.
	 */
	public AnimatedSprite(byte addType, int addFrame, int addSourceSprite)
	{
		super();
		
		frame = addFrame;
		type = addType;
		
		switch (type)
		{
		case 0:
		case 1:
		case 2:
			sprite = GameUtil.getSprite(addSourceSprite);
			bounds.width = sprite.getFrameWidth();
			bounds.height = sprite.getImageHeight();
			break;
			
		case 3:
		case 4:			
			sprite = GameUtil.getSprite(addSourceSprite);
			bounds.width = sprite.getFrameWidth()<<1;
			bounds.height = sprite.getImageHeight()<<1;
			break;
			
		case 5:
			sprite = GameUtil.getSprite(addSourceSprite);
			bounds.width = sprite.getFrameWidth() * frame / 4; 
			bounds.height = sprite.getImageHeight();
			stepInterval = 0;
			frame = 0;
			velocityY = 0;
			break;
		}
		
		if (type == 0)
		{
			velocityY = - sprite.getImageHeight()/2;
		}
		else if (type == 2)
		{
			lastStepTime = GameUtil.getTimerElapsed(1);
			step = 0;
			direction = 0;
			phase = 0;
		}
		
		// These run for every type after the branches above, so each sprite starts with
		// lastStepTime 0 and a step interval of 200.
		lastStepTime = 0;
		stepInterval = 200;
	}
	
	public final byte getType()
	{
		return type;
	}
	
	public final void paint(Graphics g, int aX, int aY)
	{
		switch(type)
		{
		case 0:
		     sprite.drawFrame(g,aX + bounds.x,aY + bounds.y,frame,Graphics.LEFT | Graphics.TOP);
			 break;
		
		case 1:
			sprite.drawFrame(g,aX + bounds.x,aY + bounds.y,0,Graphics.LEFT | Graphics.TOP);
			break;
			
		case 2:
			sprite.drawFrame(g,aX + bounds.x,aY + bounds.y,step,Graphics.LEFT | Graphics.TOP);
			break;
			
		case 3:
		case 4:
			sprite.drawFrame(g,aX + bounds.x,aY + bounds.y,0,Graphics.LEFT | Graphics.TOP);
			break;
			
		case 5:

		    // Repeats frame 0 across the width, drawn a third of the height above bounds.y. The
		    // last tile may reach past the width.
		    for (int i=0; i < bounds.width;i += sprite.getFrameWidth())
			{
					sprite.drawFrame(g,aX + bounds.x + i,aY + bounds.y - bounds.height/3,0,Graphics.LEFT | Graphics.TOP);		
			
			}
			break;
		}
	}
	public final void update()
	{
		switch(type)
		{
		case 1:
			if (direction == 0)
			{
				int deltax = sprite.getFrameWidth()/8;
				int deltay = sprite.getImageHeight()/6;
				
				bounds.x -= deltax;
				bounds.y -= deltay;
				
				// Each tick moves left by an eighth of the frame width and up or down by a sixth
				// of the image height. With a 30 pixel image starting at phase, the fifth rise
				// puts y 25 above phase, past the 20 pixel limit, and direction flips to descend.
				if ((phase - bounds.y) > (2 * sprite.getImageHeight())/3)
				{
					direction  = 1;
				}
				
			}
			else
			{
				int deltax = sprite.getFrameWidth()/8;
				int deltay = sprite.getImageHeight()/6;
				
				bounds.x -= deltax;
				bounds.y += deltay;
				
				if ((bounds.y - phase) > (2 * sprite.getImageHeight())/3)
				{
					direction  = 0;
				}
			}
			break;
		case 2:
		     // walk cycle: step up, toggle, step back down, then wait
		     if (phase == 0)
		     {
		     	// Phase 0 raises step once per interval until it reaches 3, then starts phase 1
		     	// timed from that moment.
		     	if (GameUtil.getTimerElapsed(1) - lastStepTime > stepInterval)
			    {
				  step++;
				
				  lastStepTime = GameUtil.getTimerElapsed(1);
				
				  if (step >= 3) 
				  {
				  	phase = 1;
				  	phaseStartTime = GameUtil.getTimerElapsed(1);
				  	step = 3;
				  }
			    }
		     }
		    else if (phase == 1)
		    {
		    	if (GameUtil.getTimerElapsed(1) - lastStepTime > stepInterval)
			    {
			    	if (step == 3)
			    	{
			    		step = 4;
			    	}
			    	else if (step == 4)
			    	{
			    		step = 3;
			    	}
					lastStepTime = GameUtil.getTimerElapsed(1);
			    }
				// Phase 1 toggles between frames 3 and 4 each interval for 1500 timer units, then
				// phase 2 counts down from step 2.
				int timeleft = 1500;
				if (GameUtil.getTimerElapsed(1) - phaseStartTime > timeleft)
				{
					phase = 2;
					step = 2;
					lastStepTime = GameUtil.getTimerElapsed(1);
				}
		     }
		     else if (phase == 2)
		     {
		     	if (GameUtil.getTimerElapsed(1) - lastStepTime > stepInterval)
			    {
					step--;
					
					if (step <= 0) 
					{
						phase = 3;
						phaseStartTime = GameUtil.getTimerElapsed(1);
						step = 0;
					}
					 
					lastStepTime = GameUtil.getTimerElapsed(1);
				
				}
		     }
			else if (phase == 3)
		     {
		     	int timeleft = 2700;
				// Inside this case type is 2, so the wait before restarting is 2500.
				if (type == 2) timeleft -= 200;
				if (GameUtil.getTimerElapsed(1) - phaseStartTime > timeleft)
				{
					phase = 0;
					phaseStartTime = GameUtil.getTimerElapsed(1);
					step = 0;
					lastStepTime = GameUtil.getTimerElapsed(1);
				}
		     }
			break;
		case 5:
			// Moves only while bounds.y is greater than phase and velocityY is nonzero. The
			// constructor leaves velocityY at zero, so it must be set from outside first.
			if (((bounds.y > phase)) && (velocityY != 0))
			{
				bounds.y += velocityY;
				lastStepTime = GameUtil.getTimerElapsed(1);
			}
			else
			{
				frame = 0;
				velocityY = 0;
			}
			break;
		}
		
	}
	
	public final void placeOnGround(int aGroundHeight)
	{
		// Only the first call places the actor with its bottom on the ground line: ground 200 and
		// height 30 give y 170. grounded must be cleared to place it again.
		if (grounded == false)
		{
			grounded = true;
			bounds.y = aGroundHeight - bounds.height;
			velocityY = 0;
		}
	}
	
	public final SpriteSheet getSprite()
	{
		return sprite;
	}
	
	public final void reset()
	{
	}
	
	public final void dispose()
	{
	}
	
	public final int getFrame()
	{
		return frame;
	}
	final int getPhase() {
		return phase;
	}
	public final void setPhase(int newPhase) {
		phase = newPhase;
	}
	final long getTriggerTime() {
		return phaseStartTime;
	}
	public final void setTriggerTime(long time) {
		phaseStartTime = time;
	}
}
