<script type="text/javascript">
// Functions the reader calls: the onload script HtmlHanlder adds, and MyWebView / CountWebView
// through loadUrl("javascript:..."). Pasted into the head of every chapter.

// Set once the page has reported its width: from then on a style change reports it again,
// so MyWebView's page count follows a new font size or line spacing.
var epubMeasured = false;

// Adds the rule "selector { cssText }" to the reader's own style sheet, after the book's own ones.
function commonCSSRule(selector, cssText) {
	var style = document.getElementById('epub_reader_rules');
	if (!style) {
		style = document.createElement('style');
		style.id = 'epub_reader_rules';
		document.head.appendChild(style);
	}
	style.appendChild(document.createTextNode(selector + ' {' + cssText + '}\n'));
	if (epubMeasured) {
		openUrl();
	}
}

// Text colour of the given elements. The page itself stays transparent: the reader paints the
// day or night background behind the WebView, so night ('true' / 'false') needs nothing more here.
function changeColor(selectors, color, night) {
	commonCSSRule(selectors, 'color: ' + color + '; background-color: transparent');
}

// Line height in px (font size times the chosen spacing).
function changeLine(lineHeight) {
	commonCSSRule('body, p, div', 'line-height: ' + lineHeight + 'px');
}

// Reports the chapter's laid-out width in CSS px: the reader catches the URL, takes the number
// after the first "=" and divides it by the screen width to count the pages.
function openUrl() {
	epubMeasured = true;
	window.location.href = 'openurl://width=' + document.documentElement.scrollWidth;
}
</script>
