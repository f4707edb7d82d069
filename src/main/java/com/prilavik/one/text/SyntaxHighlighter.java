/*
 * Turns source code into an HTML fragment of coloured font tags: the lexer splits the code into
 * tokens, each token's first style key picks a hex colour, and the token text is escaped and
 * wrapped.
 */
package com.prilavik.one.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyntaxHighlighter {
	private static final Map<String, String> colorByType = defaultColors();
	private final syntaxhighlight.Parser lexer = new prettify.PrettifyParser();

	private static Map<String, String> defaultColors() {
		Map<String, String> $ = new HashMap<>();
		$.put("typ", "660066");
		$.put("kwd", "000088");
		$.put("lit", "006666");
		$.put("com", "880000");
		$.put("str", "008800");
		$.put("pun", "666600");
		$.put("pln", "000000");
		return $;
	}

	private String colorFor(String type) {
		// Unknown style keys fall back to the plain-text colour.
		return colorByType.containsKey(type) ? colorByType.get(type) : colorByType.get("pln");
	}

	public String highlight(String language, String sourceCode) {
		StringBuilder formattedCodeHtml = new StringBuilder();
		List<syntaxhighlight.ParseResult> tokens = lexer.parse(language, sourceCode);
		for (syntaxhighlight.ParseResult r : tokens) {
			String type = (String) r.getStyleKeys().get(0);
			String partialCode = sourceCode.substring(r.getOffset(), r.getOffset() + r.getLength());
			// Escaping runs first so the inserted <br/> and entities stay intact; spaces and tabs
			// become en spaces because HTML collapses plain whitespace, with a tab counting as
			// four.
			partialCode = org.apache.commons.text.StringEscapeUtils.escapeHtml4(partialCode).replace("\n", "<br/>")
					.replace("\t", "&ensp;&ensp;&ensp;&ensp;").replace(" ", "&ensp;");
			String tag = String.format("<font color=\"#%s\">%s</font>", colorFor(type), partialCode);
			formattedCodeHtml.append(tag);
		}

		return formattedCodeHtml.toString();
	}
}
