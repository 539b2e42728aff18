package com.ixvavex.report.itext.impl;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.rtf.style.RtfFont;

/**
 * Fonts and paragraphs of the RTF (Word) documents written with iText.
 */
public class DocStyleUtils {

	/** A font by family name (e.g. a Chinese font of Word), size in points and Font style. */
	public static Font setFontStyle(String family, float size, int style) {
		return new RtfFont(family, size, style);
	}

	/** A paragraph of text in font, with the given leading and Element alignment. */
	public static Paragraph setParagraphStyle(String text, Font font, float leading, int alignment) {
		Paragraph paragraph = new Paragraph(leading, text, font);
		paragraph.setAlignment(alignment);
		return paragraph;
	}
}
