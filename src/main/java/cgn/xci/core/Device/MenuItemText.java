/*
 * Shows a title and text as a two-line scrolling window: the constructor joins them, normalizes
 * line ends, splits into device-padded lines, and getText returns the current pair while up and
 * down move the window by one line.
 */
package cgn.xci.core.Device;

import org.apache.log4j.Logger;

public class MenuItemText extends MenuItem {
	private static Logger	logger = Logger.getLogger(MenuItemText.class);

	final private String[] lines;
	private int actLine;
	
	public MenuItemText(Device device, String title, String text) {
		super(MenuItemType.MI_TEXT);
		logger.debug("MenuItemText()");

		String fullText;
		final String delim = "\n";
		final String delim1 = "\r";
		final String delim2 = "\n\r";
		final String delim3 = "\r\n";

		// normalize all line end variants to '\n'
		fullText = title + delim + text;
		// Two-character breaks are replaced before a lone '\r', so "a\r\nb" becomes "a\nb" and not
		// "a\n\nb".
		fullText = fullText.replace(delim2, delim);
		fullText = fullText.replace(delim3, delim);
		fullText = fullText.replace(delim1, delim);

		// A limit of -1 keeps trailing empty strings, so text ending in a break yields a final
		// blank line.
		String[] allLines = fullText.split(delim, -1);

		lines = new String[allLines.length];
		for ( int i=0; i< allLines.length; i++ )
			lines[i] = device.fillUpWithSpaces( allLines[i] );

		actLine =0;
	}


	@Override
	public String getText() {
		// Shows lines actLine and actLine+1; the title and the text give at least two lines.
		return lines[actLine] + lines[actLine+1];
	}
	
	public void up() {
		if ( actLine > 0 )
			actLine--;
	}
	
	public boolean isAtTop() {
		return ( actLine == 0 );
	}
	
	public boolean isAtEnd() {
		// The last window starts at length-2; with 5 lines, actLine 3 is the end.
		return ( actLine >= (lines.length-2) );
	}

	public void down() {
		if ( ! isAtEnd() ) 
			actLine++;
	}
	
	@Override
	public String getUrl() {
		return null;
	}

}
