import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu2
{

	int width;
	int height;
	int left;
	int top;
	int selected;
	BitmapFont font;
	int rowColor, selectedColor;
	Vector items;

	/**
	 * The colours are for the selected row and the others; the fields left and top come from
	 * area.
	 */
	public OptionMenu2(Rect area, int selectedColor, int rowColor, BitmapFont font)
	{
		this.selected = 0;
		this.font = null;
		this.rowColor = 0;
		this.selectedColor = 0;
		this.items = new Vector(2, 1);
		this.font = font;

		this.left = area.x;
		this.top = area.y;
		this.width = area.width;
		this.height = area.height;
		this.rowColor = rowColor;
		this.selectedColor = selectedColor;
	}

	/**
	 * Each item is created with the menu height and font that were set in the constructor.
	 */
	public final void addItem(String label, int value)
	{
		OptionMenu m = new OptionMenu(label, value, this.height, this.font);
		items.addElement(m);
	}

	/**
	 * Draws the items down from top, one item height apart and centred on the area; the selected
	 * row gets selectedColor behind it, the others rowColor, where 0xff00ff means no background.
	 */
	public final void paint(Graphics g, int anchor)
	{
		int y = this.top;
		for (int i = 0; i < this.items.size(); i++)
		{
			OptionMenu m = (OptionMenu) this.items.elementAt(i);
			int color = i == this.selected ? this.selectedColor : this.rowColor;
			if (color != 0xff00ff)
			{
				g.setColor(color);
				g.fillRect(this.left, y, this.width, m.getItemHeight());
			}
			m.drawItems(g, this.left + this.width / 2, y, anchor);
			y += m.getItemHeight();
		}
	}

	/**
	 * Codes 0 and 9 move up and codes 1 and 15 move down, wrapping at either end. Action codes go
	 * to the selected item and its result is returned; any other code returns -1. An empty menu
	 * throws on action codes.
	 */
	public final int handleKey(int keyCode)
	{
		OptionMenu item;
		switch (keyCode)
		{
			case 0:
			case 9:
				--this.selected;
				if (this.selected < 0)
				{
					this.selected = this.items.size() - 1;
				}
				break;
			case 1:
			case 15:
				++this.selected;
				if (this.selected == this.items.size())
				{
					this.selected = 0;
				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 11:
			case 12:
			case 13:
				item = (OptionMenu) this.items.elementAt(this.selected);

				// map alternative keys onto their main codes
				if (keyCode == 11)
				{
					keyCode = 2;
				}

				if (keyCode == 13)
				{
					keyCode = 3;
				}

				if (keyCode == 12 || keyCode == 5)
				{
					keyCode = 4;
				}

				return item.navigate(keyCode);

		}

		return -1;
	}
}
