/*
 * Shows an EPUB through a remote web reader page and lets the user draw over it with a chosen
 * colour. initViews wires up the web view, the bottom bar and the back icon. It then calls
 * initPaintViews, which gives one shared click listener to the back, paint, clear and four colour
 * buttons, before the page URL is loaded. The visibility of the colour layout doubles as the
 * paint-mode flag. paintColor holds the current pen colour and selectedButton the button that
 * shows the check mark, and CustomWebView receives both through setDrawingMode.
 */
package com.bratevel.common.epub.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratevel.common.epub.view.CustomWebView;
import com.bratevel.common.epub.view.OnCustomClickListener;
import com.bratevel.epublibrary.R;
import com.telnorel.zhg.reader.util.ConfigUtils;

public class EpubWebReadActivity extends Activity {
	private CustomWebView webView;
	private LinearLayout bottomLayout;
	private ImageView backButton;
	private View colorLayout;
	private ImageView redButton,yellowButton,blueButton,greyButton,selectedButton;
	private ImageView paintButton,clearPaintButton;
	/**
	 * A resolved colour value taken from resources, not a resource id; it is passed as is to
	 * CustomWebView.setDrawingMode.
	 */
	private int paintColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
	}
	
	/**
	 * Any state other than VISIBLE, including GONE, makes the bar visible; a visible bar is hidden
	 * with GONE, so it takes no layout space.
	 */
	public void toggleBottomLayout() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Built when the field is initialized, before onCreate runs. The reader page host comes from
	 * ConfigUtils.getServerHost, the book file's full URL is passed as the query string, and the
	 * epubcfi fragment selects the starting position in the book.
	 */
	private String pageUrl=ConfigUtils.getServerHost("http://reader.example:8000/")+"js/epub/index.html?"+ConfigUtils.getServerHost("http://203.0.113.10/")+"TestUserServer/files/book/20170304152701163f5bae/20170304152701163f5bae.epub#epubcfi(/6/6[chapter1.xhtml]!4/28/1:0)";

	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.webView);
		bottomLayout = (LinearLayout) findViewById(R.id.pdfreadlib_bottom_titlelayout);
		backButton = (ImageView) findViewById(R.id.pdf_new_main_back_iv);
		// Here side taps toggle the bottom bar and centre taps do nothing.
		webView.setOnCustomClickListener(new OnCustomClickListener() {
			@Override
			public void onCenterClick() {
			}
			
			@Override
			public void onSideClick() {
				toggleBottomLayout();
			}
		});
		// This listener is replaced in initPaintViews by the shared listener, which also calls
		// finish for the back icon, so the behaviour stays the same.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// JavaScript is turned on so that the scripts of the reader page can run.
		webView.getSettings().setJavaScriptEnabled(true);
		initPaintViews();
		
		webView.loadUrl(pageUrl);
	}
	
	private void initPaintViews() {
		colorLayout = findViewById(R.id.act_largeimage_reader_color_layout);
		redButton = (ImageView) findViewById(R.id.act_largeimage_reader_red_iv);
		yellowButton = (ImageView) findViewById(R.id.act_largeimage_reader_yellow_iv);
		blueButton = (ImageView) findViewById(R.id.act_largeimage_reader_blue_iv);
		greyButton = (ImageView) findViewById(R.id.act_largeimage_reader_grey_iv);
		paintButton = (ImageView) findViewById(R.id.act_largeimage_reader_paint_iv);
		clearPaintButton = (ImageView) findViewById(R.id.act_largeimage_reader_paint_clear_iv);
		// The clear button stays hidden until paint mode is switched on.
		clearPaintButton.setVisibility(View.GONE);
		View.OnClickListener colorOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.pdf_new_main_back_iv) {
					finish();
				} else if(view.getId() == R.id.act_largeimage_reader_paint_iv) {
					// A visible colour layout means paint mode is on, so a tap on the paint button
					// turns it off, and the other way round.
					int visibility = colorLayout.getVisibility();
					setPaintMode(visibility != View.VISIBLE);
				}else if(view.getId() == R.id.act_largeimage_reader_paint_clear_iv) {
					webView.clearDrawings();
				}else if(view.getId() == R.id.act_largeimage_reader_red_iv) {
					// paintColor is set before selectColor because selectColor forwards the
					// current paintColor to the web view.
					paintColor = getResources().getColor(R.color.pdfreadlib_red);
					selectColor(redButton);
				}else if(view.getId() == R.id.act_largeimage_reader_yellow_iv) {
					paintColor = getResources().getColor(R.color.pdfreadlib_yellow);
					selectColor(yellowButton);
				}else if(view.getId() == R.id.act_largeimage_reader_blue_iv) {
					paintColor = getResources().getColor(R.color.pdfreadlib_blue);
					selectColor(blueButton);
				}else if(view.getId() == R.id.act_largeimage_reader_grey_iv) {
					paintColor = getResources().getColor(R.color.pdfreadlib_gray);
					selectColor(greyButton);
				}
			}
		};
		// Red is the starting selection, so the first time paint mode is turned on it draws in red
		// without any colour tap.
		selectedButton = redButton;
		paintColor = getResources().getColor(R.color.pdfreadlib_red);
		backButton.setOnClickListener(colorOnClickListener);
		paintButton.setOnClickListener(colorOnClickListener);
		clearPaintButton.setOnClickListener(colorOnClickListener);
		redButton.setOnClickListener(colorOnClickListener);
		yellowButton.setOnClickListener(colorOnClickListener);
		blueButton.setOnClickListener(colorOnClickListener);
		greyButton.setOnClickListener(colorOnClickListener);
	}
	
	/**
	 * Shows or hides the clear button and the colour row together with drawing in the web view, so
	 * the colour layout's visibility always matches the drawing mode.
	 */
	private void setPaintMode(boolean isChecked) {
		if(isChecked) {
			clearPaintButton.setVisibility(View.VISIBLE);
			colorLayout.setVisibility(View.VISIBLE);
			webView.setDrawingMode(paintColor,true);
		}else {
			clearPaintButton.setVisibility(View.GONE);
			colorLayout.setVisibility(View.GONE);
			webView.setDrawingMode(paintColor,false);
		}
		
	}

	private void selectColor(ImageView colorButton) {
		// Tapping the colour that is already selected does nothing; otherwise the check mark moves
		// from the old button to the new one.
		if (colorButton != selectedButton) {
			if (selectedButton != null) {
				selectedButton.setImageResource(R.drawable.pdfreadlib_transparant);
			}
			colorButton.setImageResource(R.drawable.ok);
			selectedButton = colorButton;
			// Keeps the current on or off state of drawing and changes only the pen colour.
			webView.setDrawingMode(paintColor,webView.isDrawingMode());
		}

	}

}
