/*
 * Splits text into lines no wider than a pixel limit. Newlines separate paragraphs; a paragraph
 * that fits becomes one line, and a wider one is cut by breakLongLine. Widths come from
 * stringWidth, so a system Font and a BitmapFont wrap alike, and every resulting line is printed
 * to standard output.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextWrapper
{

	SpriteSheet sprite;

	boolean mirrored;

	int frame;

	TextWrapper(Unit owner)
	{
	}

	public static String[] wrapText(int maxlinewidth, String text, Object font)
	{
		text = text.trim();

		Vector paragraphs = new Vector();

		//split by paragaph break
		int paraStart = 0;
		for (int i = 0; i < text.length(); i++)
		{
			// Each newline ends a trimmed paragraph, so a blank line becomes an empty entry.
			if (text.charAt(i) == '\n')
			{
				paragraphs.addElement(text.substring(paraStart, i + 1).trim());
				paraStart = i + 1;
			}
		}

		paragraphs.addElement(text.substring(paraStart, text.length()).trim());

		String buffer = "";
		Vector lines2 = new Vector();

		for (int paraindex = 0; paraindex < paragraphs.size(); paraindex++)
		{
			String para = (String)paragraphs.elementAt(paraindex);

			Vector lines = null;

			if (stringWidth(font, buffer + para) > maxlinewidth)
			{
				lines = breakLongLine(maxlinewidth, buffer + para, font);
			}

			else
			{
				lines = new Vector();
				String str = (buffer + para);
				str = str.substring(0, str.length());
				lines.addElement(str);
				buffer = "";
			}

			for (int i = 0; i < lines.size(); i++)
			{
				lines2.addElement((String)lines.elementAt(i));

			}
		}

		String[] ret = new String[lines2.size()];

		for (int i = 0; i < lines2.size(); i++)
		{
			ret[i] = (String)lines2.elementAt(i);
			System.out.println("wrapped >>" + ret[i] + "<<");
		}

		return ret;
	}

	private static Vector breakLongLine(int maxw, String data, Object font)
	{
		Vector lines = new Vector();

		int start = 0;
		// first, split based on width
		String tmp = "";

		for (int charindex = 0; charindex <= data.length(); charindex++)
		{
			tmp = data.substring(start, charindex);
			int width = stringWidth(font, tmp);

			// When the text from start overflows, the cut falls after the last '@' if any, else
			// after the last '.', else just before the character that overflowed.
			if (width > maxw)
			{
				// go back to the last '@' or '.'

				int lastDot = tmp.lastIndexOf('.', charindex - 1);
				int lastAt = tmp.lastIndexOf('@', charindex - 1);

				if (lastAt != -1)
				{
					lines.addElement(tmp.substring(0, lastAt + 1));
					start += lastAt + 1;
				}
				else if (lastDot != -1)
				{
					lines.addElement(tmp.substring(0, lastDot + 1));
					start += lastDot + 1;
				}
				else
				{
						// break it here
						lines.addElement(tmp.substring(0, charindex - 1 - start));
						start = charindex - 1;
					
				}
			}
		}
		// Whatever follows the last cut becomes the final line.
		lines.addElement(data.substring(start, data.length()));

		return lines;
	}

	/**
	 * Measures with a system Font or a BitmapFont, so both wrap the same way.
	 */
	private static int stringWidth(Object font, String text)
	{
		return (font instanceof Font) ? ((Font)font).stringWidth(text) : ((BitmapFont)font).stringWidth(text);
	}

	private TextWrapper()
	{
	}
}
