/*
 * Draws a paged table of up to ten score records parsed from one delimited string, inside a frame
 * sized from the host screen's font and screen height. The constructor parses the string once and
 * fixes how many rows fit on a page and how many pages there are. Each paint call first applies
 * the page-up and page-down keys, then draws the headers, the rows of the current page, scroll
 * arrows for any hidden pages, and the frame. When no record was parsed, paint draws a centred
 * notice instead of rows.
 */
import javax.microedition.lcdui.Graphics;

final class HighScoreTable {
	private final ShopScreen host;
	private int rowsPerPage;
	private int page;
	private int pageCount;

	private int x;
	private int y;
	private int width;
	private int height;

	private int rankColumnX;
	private int scoreColumnX;
	private int nameColumnX;
	private int rankColumnWidth;
	private int scoreColumnWidth;
	private int nameColumnWidth;
	private int rowSpacing;

    String data;
	String[] names;
	String[] scores;
	
	public HighScoreTable(final ShopScreen screen, final String data) {
		host = screen;
		
		x = 0;
		// The table starts one font line below the host's top, and its height leaves three font
		// lines out of the screen height.
		y = host.fontHeight + 0;
		width = 240;
		height = host.screenHeight - (host.fontHeight * 3) - 0;
		rankColumnX = 10;
		rankColumnWidth = 30;
		scoreColumnX = 60;
		scoreColumnWidth = 45;
		nameColumnX = 118;
		nameColumnWidth = 108;
		rowSpacing = 1;

        this.data = data;
    	
    	// An empty or "null" string, or one with no complete record, means no scores: names stays
    	// null, and paint shows the empty-table message.
    	if (this.data.equals("null")||this.data.equals("")){
    		page = 0;
    		pageCount=1;
    	}else{
		parseScores();
		page = 0;
		// The header line and 18 pixels of padding come out of the height, then each row takes a
		// font line plus rowSpacing; with fontHeight 16 and screenHeight 320, height is 272 and
		// (272 - 16 - 18) / 17 gives 14 rows.
		rowsPerPage = (height - host.fontHeight - 18) / (host.fontHeight + rowSpacing);
		// Pages round up, so with 9 rows, 9 names fill one page and 10 need two.
		pageCount = names == null ? 1 : (names.length - 1) / rowsPerPage + 1;
    	}

	}
    
    /**
     * Reads records of the form first|second|#| from the start of data: "A|10|#|B|20|#|" yields
     * names {"A", "B"} and scores {"10", "20"}. Text after the last |#| is ignored, and parsing
     * stops after ten records, the size of the scratch arrays.
     */
    private final void parseScores() {
        String separator = "";
        int p2 = 0;
        separator = "|#|";
        String lname[] = new String[10];
        String lscores[] = new String[10];
		int cnt=0;
    	int offset=0;    	
			//loop based on the nickname and data
			while (p2!=-1){				
					p2 = data.indexOf(separator, (offset));
					if (p2!=-1){					
					// pos1 is the first single bar of the record, so the first field cannot hold a
					// bar, while the second field runs up to the separator and can.
					int pos1 = data.indexOf("|", offset);			
					int pos2 = data.indexOf(separator, offset);	
					//get nname
					lname[cnt] = data.substring(offset,pos1);
					//get score
					lscores[cnt] = data.substring(pos1+1,pos2);	
					//check for truncation...
					if (host.font.stringWidth( lscores[cnt] )>this.nameColumnWidth ){
						String nameSeg = "";
						for (int ii = 0; ii<lscores[cnt].length(); ii++){
							nameSeg = lscores[cnt].substring(0,ii+1)+"...";
							if (host.font.stringWidth( nameSeg )>this.nameColumnWidth ){
								lscores[cnt] = lscores[cnt].substring(0,ii)+"...";
								break;
							}
						}
					}
					cnt++;
					offset=p2+separator.length();
					}
			if (cnt>=10){
				break;
			}
		}
		// With no record parsed, names and scores stay null, which paint treats as an empty table.
		if (cnt>0){
			names = new String[cnt];
			scores = new String[cnt];
			System.arraycopy(lname, 0, names, 0, cnt);
			System.arraycopy(lscores, 0, scores, 0, cnt);
		}
		
		//clean up
		lname = null;
		lscores = null;		
		
		System.gc();
    }

	public final void paint(final Graphics g) {

		// Keys 8 and 16 move one page back or forward, clamped to the first and last page, and are
		// read here in paint.
		if (GameHelper.consumeKey(8, true))
			page = --page < 0 ? 0 : page;
		if (GameHelper.consumeKey(16, true))
			page = ++page > pageCount-1 ? pageCount-1 : page;
		
		
		g.setColor(0xffffff);
		        
		// Header labels are centred in their columns, with their bottom edge one font line below
		// the table top.
		g.drawString("排行", 0 + (x + rankColumnX + (rankColumnWidth-host.font.stringWidth("排行"))/2 ), 0 + (y + (host.fontHeight)), Graphics.BOTTOM | Graphics.LEFT);		
		g.drawString("得分", 0 + (x + scoreColumnX + (scoreColumnWidth-host.font.stringWidth("得分"))/2 ), 0 + (y + (host.fontHeight)), Graphics.BOTTOM | Graphics.LEFT);		
		g.drawString("QQ昵称", 0 + (x + nameColumnX + (nameColumnWidth-host.font.stringWidth("QQ昵称"))/2 ), 0 + (y + (host.fontHeight)), Graphics.BOTTOM | Graphics.LEFT);
		if (names!=null){
		for (int i = 0; i < rowsPerPage; i++) {
			if (i+page*rowsPerPage < names.length){
				// Row i of the page shows record page * rowsPerPage + i, its bottom edge two font
				// lines plus 9 pixels below the top and one row pitch lower per row; the rank is
				// right-aligned against a point just past the middle of the rank column.
				g.drawString( (i+page*rowsPerPage+1)+"", 0 + (x + rankColumnX + (rankColumnWidth+host.font.stringWidth("1"))/2 - host.font.stringWidth((i+page*rowsPerPage+1)+"")), 0 +  (y + ((host.fontHeight << 1) + 9) + (host.fontHeight + rowSpacing) * i), Graphics.BOTTOM | Graphics.LEFT);
		        // The first field of each record is right-aligned in the middle column, and the
		        // second field is left-aligned at the right column.
		        g.drawString( names[i+page*rowsPerPage], 0 + (x + scoreColumnX + (scoreColumnWidth+host.font.stringWidth("得分"))/2 - host.font.stringWidth(names[i+page*rowsPerPage])), 0 +  (y + ((host.fontHeight << 1) + 9) + (host.fontHeight + rowSpacing) * i), Graphics.BOTTOM | Graphics.LEFT);
		        g.drawString( scores[i+page*rowsPerPage], 0+ (x + nameColumnX), 0 +  (y + ((host.fontHeight << 1) + 9) + (host.fontHeight + rowSpacing) * i), Graphics.BOTTOM | Graphics.LEFT);
			}
		}
    	
		// Both arrows are 9 pixels wide and centred; with width 240, ax is 115.
		final int ax = (width-9)/2;
		final int topY = host.fontHeight;
		final int bottomY = (height -9);
    	
		final Graphics g3 = g;
		// The up arrow, stacked from 2-pixel bands widening downward, appears only when earlier
		// pages exist; the down arrow near the bottom edge mirrors it when later pages exist.
		if(page > 0) {
			final int arrowLeft = x + ax;
			final int arrowY = y + topY;
    			g3.setColor(0x1938e6);
				g3.drawLine(0 + (arrowLeft + 4), 0 + (arrowY + 0), 0 + (arrowLeft + 4), 0 + (arrowY + 0));
				g3.fillRect(0 + (arrowLeft + 3), 0 + (arrowY + 1), 3, 2);
				g3.setColor(0x2049f1);
				g3.fillRect(0 + (arrowLeft + 2), 0 + (arrowY + 3), 5, 2);
				g3.setColor(0x3269f2);
				g3.fillRect(0 + (arrowLeft + 1), 0 + (arrowY + 5), 7, 2);
				g3.setColor(0x4c90f1);
                g3.fillRect(arrowLeft + 0, 0 + (arrowY + 7), 9, 2); 
   		}
		
		if(page < pageCount - 1) {
			final int arrowLeft = x + ax;
			final int arrowY = y + bottomY;
    			g3.setColor(0x4c90f1);
				g3.fillRect(0 + (arrowLeft + 0), arrowY + 0, 9, 2);
				g3.setColor(0x3269f2);
				g3.fillRect(0 + (arrowLeft + 1), 0 + (arrowY + 2), 7, 2);
				g3.setColor(0x2049f1);
				g3.fillRect(0 + (arrowLeft + 2), 0 + (arrowY + 4), 5, 2);
				g3.setColor(0x1938e6);
				g3.fillRect(0 + (arrowLeft + 3), 0 + (arrowY + 6), 3, 2);
				g3.drawLine(0 + (arrowLeft + 4), 0 + (arrowY + 8), 0 + (arrowLeft + 4), 0 + (arrowY + 8));
		}

		}else{
		        g.drawString( "排行榜还未产生" , 0 + (x + (width-host.font.stringWidth("排行榜还未产生"))/2), 0 +  (y + (height + host.fontHeight)/2), Graphics.BOTTOM | Graphics.LEFT);			
		}		
		
		g.setColor(0xffffff);
		// The frame is drawn last so rows and arrows never cover it; drawRect spans one pixel past
		// its size arguments, so width-1 makes it exactly width wide.
		g.drawRect(0 + x, 0 + y, width-1, height);
	}
}
