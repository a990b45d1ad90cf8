/*
 * Converts a library article from XML to an HTML string. transform swaps each plainhtml block for
 * a numbered placeholder so it skips the XML parse, then parses, restores the blocks and collapses
 * repeated line breaks. During the parse, text is flushed into data.html at each footnote start
 * and at the article end. Footnote text is dropped, images are re-emitted with their attributes,
 * and reference elements become links.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.library.content;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public class ContentParser extends BibleTextParser<ContentData> {

	public static final String ROOT = "article";
	
	/**
	 * fnid attribute of the most recently opened footnote.
	 */
	private String footnoteMarker;

	private String imgSrc;
	
	public ContentParser(IBibleInfo bibleInfo) {
		super(bibleInfo);
	}

	@Override
	protected ContentData createDataStructure() {
		return new ContentData();
	}
	
	@Override
	public void endElement(String uri, String eName, String qName) throws SAXException {
		super.endElement(uri, eName, qName);
		switch (qName) {
		case ROOT:
			if (StringUtils.isEmpty(data.html)) {
				data.html = text.toString();
			} else {
				data.html += text.toString();
			}
			break;
		case "footnote":
			// the footnote text is stripped of tags and then discarded
			@SuppressWarnings("unused")
			String footnote = text.toString();
			footnote = footnote.replaceAll("<[^>]*>", "");
			
			text.setLength(0);
			break;
		case E_REFERENCE:
			// No break, so after the link is closed the reference element also gets the generic
			// markup end handling.
			endTextLink();
		default:
			handleMarkupElementsEnd(text, qName);
		}
	}
	
	/**
	 * Returns href unchanged; strongNumber and language are ignored.
	 */
	protected String processLinks(String href, String strongNumber, String language) {
		return href;
	}
	
	@Override
	protected void endTextLink() {
		String innerText = text.toString();
		text.setLength(0);
		text
			.append(tempContent)
			.append(innerText)
			.append("</a>");
		tempContent = "";
		inlineRef = null;
	}
	
	@Override
	public void startElement(String uri, String eName, String qName, Attributes attrs) throws SAXException {
		super.startElement(uri, eName, qName, attrs);
		
		switch (qName) {
		case "footnote":
			// flush the text collected so far before the footnote starts
			if (StringUtils.isEmpty(data.html)) {
				data.html = text.toString();
			} else {
				data.html += text.toString();
			}
			text.setLength(0);
			footnoteMarker = attrs.getValue("fnid");
			break;
		case "img":
			text.append("<img");
			for (int i = 0; i < attrs.getLength(); i++) {
				// Attributes are copied in order, so src="a.png" alt="x" becomes <img src="a.png"
				// alt="x"/>.
				text.append(" ").append(attrs.getQName(i)).append("=\"").append(attrs.getValue(i)).append("\"");
			}
			text.append("/>");
			break;
		case E_REFERENCE:
			// No break here either, so a reference start also passes through the generic markup
			// start handling.
			startTextLink(attrs);
		default:
			handleMarkupElementsStart(text, qName);
		}
	}
	
	public ContentData transform(String xml) throws IOException, ParserConfigurationException, SAXException {
		// cut out plain html blocks before parsing and put them back afterwards
		Pattern pattern = Pattern.compile("<plainhtml>(.+?)</plainhtml>", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(xml);
		List<String> containers = new ArrayList<>();
		int counter = 0;
		while (matcher.find()) {
			containers.add(matcher.group(1));
			// The matcher is rebuilt because xml has changed. For
			// "<plainhtml>A</plainhtml>x<plainhtml>B</plainhtml>" the text becomes
			// "lp_0_lpxlp_1_lp", with A and B stored in order.
			xml = matcher.replaceFirst("lp_" + counter + "_lp");
			matcher = pattern.matcher(xml);
			counter++;
		}

		counter = 0;
		ContentData data = parse(new ByteArrayInputStream(xml.getBytes()));
		for (String cont : containers) {
			data.html = data.html.replace("lp_" + counter + "_lp", cont);
			counter++;
		}
		
		// A run of break tags such as "<br><br/>" collapses to a single <br/>.
		data.html = data.html.replaceAll("(<br/*>)+", "<br/>");
		
		return data;
	}
}
