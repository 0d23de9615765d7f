/*
 * Builds the HTML that a reader view shows for one book file. It reads the file, removes
 * height="100%" attributes, and inserts a stylesheet and asset JavaScript before </head> and an
 * onload script before </body>. The stylesheet comes from an asset template filled with the screen
 * size in dp and a line height taken from the stored font size and line spacing. The script sets
 * body margin, font size and colours from stored reading preferences. Both are rebuilt on every
 * request, so setting changes apply to the next page loaded.
 */
package com.bratevel.common.epub.handler;

import android.app.Activity;
import android.util.Log;

import com.bratevel.common.epub.util.PreferencesUtil;
import com.bratevel.common.epub.util.SystemCommon;
import com.bratevel.util_library.FileHandler;

public class HtmlHanlder {

	private FileHandler fileHandler = new FileHandler();

	private String css;

	/**
	 * Static, so all instances share one template, and each new instance reloads it for all of
	 * them.
	 */
	private static String cssTemplate;

	private SystemCommon systemCommon = new SystemCommon();
	/**
	 * updateScript fills the <font-size>, <color> and <night> placeholders.
	 */
	private String scriptTemplate = "<script>window.onload = function() {"
			+ "document.body.style.margin = '0px 12px';" + "commonCSSRule('body', 'font-size:<font-size>');"
			+ "changeColor('html, body, div, p, a, span, h1, h2, h3', '<color>','<night>');"
			+ "}</script>";

	private String script = null;

	private int lineHeight = 25;

	private Activity activity;

	private String jsFunctions;

	public HtmlHanlder(Activity activity) {
		this.activity = activity;
		jsFunctions = FileHandler.readAssetText(activity, "bratevel_epub/epubFunction.js");
		cssTemplate = FileHandler.readAssetText(activity, "bratevel_epub/dlepub.css");
		updateCss(activity);
		updateScript(activity);
	}

	private void updateCss(Activity aty) {
		// Line spacing times font size, truncated to an int.
		lineHeight = (int) (PreferencesUtil.getLineSpace(aty) * PreferencesUtil.getFontSize(aty));
		float width = systemCommon.getScreenWidthDp(aty);
		float height = systemCommon.getScreenHeightDp(aty);
		// Widths are inserted as float text, e.g. a 360 dp screen gives 360.0, a max width of
		// 340.0 and an svg width of 280.0; every occurrence of a placeholder is replaced.
		css = cssTemplate.replace("<wk_gap>", 0f + "").replaceAll("<w_width>", width + "")
				.replace("<wk_width>", width + "").replace("<max_width>", (width - 20) + "")
				.replace("<line_height>", lineHeight + "").replace("<svg_width>", (width - 80) + "")
				.replace("<svg_height>", (height - 80) + "");
		Log.i("css", css);
	}

	private void updateScript(Activity aty) {
		String readColorString = PreferencesUtil.getReadColor(aty);
		int epubFontSize = PreferencesUtil.getFontSize(aty);
		boolean night = PreferencesUtil.getReadModel(aty);
		systemCommon.getScreenHeightDp(aty);
		// The font size gets a px suffix and night is written as true or false.
		script = scriptTemplate.replace("<color>", readColorString).replace("<font-size>", epubFontSize + "px")
				.replace("<night>", night + "");
	}

	private String readHtml(String path) {
		return fileHandler.readFileText(path);
	}

	public String getPageHtml(String path) {
		updateScript(activity);
		updateCss(activity);
		// Every match is replaced, so a file with no </head> or </body> gets no stylesheet or
		// script.
		return readHtml(path).replace("height=\"100%\"", "").replace("</head>", css + jsFunctions + "</head>").replace(
				"</body>", script + "</body>");
	}

	public String getBookHtml(String path) {
		updateScript(activity);
		updateCss(activity);
		return readHtml(path).replace("height=\"100%\"", "").replace("</head>", css + jsFunctions + "</head>").replace(
				"</body>", script + "</body>");
	}

}
