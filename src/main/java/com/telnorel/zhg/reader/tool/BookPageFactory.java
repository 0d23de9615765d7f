/*
 * Lays out and draws reader pages for txt, pdf and epub books on a canvas. For txt it maps the
 * file into memory and keeps the shown page as a byte range from pageStart to pageEnd. Pages turn
 * by reading newline-delimited paragraphs forward or backward and wrapping them to the text width
 * with the shared Paint. onBookChanged sets the book type and buffer that the other methods branch
 * on; nextPage, prevPage, jumpToPercent and setFontSize then move or re-lay the range, and onDraw
 * paints it. pdf pages come from a bitmap cache, epub pages from per-chapter line lists, with
 * refreshPage handling chapter changes and sending the "loadPDFFinish" broadcast.
 */
package com.telnorel.zhg.reader.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.util.Log;

import com.telnorel.zhg.reader.util.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import nl.siegmann.epublib.domain.Resource;

@SuppressLint("WrongCall")
public class BookPageFactory {
	/**
	 * Bitmap cache read by onDraw for pdf pages, keyed by the page number as a string.
	 */
	LruCacheUtil pageCache;
	private File bookFile = null;
	private MappedByteBuffer fileBuffer = null;
	private int fileLength = 0;
	/**
	 * Byte offset in fileBuffer where the shown txt page begins; pageEnd is one past its last
	 * byte, so nextPage continues from pageEnd.
	 */
	int pageStart = 0;
	private int pageEnd = 0;
	/**
	 * Charset used to decode txt bytes; GBK until detectCharset replaces it in onBookChanged.
	 */
	private String charset = "GBK";
	private Bitmap background = null;
	/**
	 * Wrapped screen lines of the current txt page, at most linesPerPage of them.
	 */
	private Vector<String> pageLines = new Vector<String>();
	public int textColor = Color.BLACK;
	private int backgroundColor = 0xfff8f7f7;
	/**
	 * Pixel margins: marginX on left and right, marginY at top and bottom, both subtracted from
	 * the text area in the constructor.
	 */
	private int marginX = 15;
	private int marginY = 20;
	String bookType = "";
	Bitmap currentBitmap = null;
	private final Map<String, String> extras = new HashMap<String, String>();
	/**
	 * Pages of the current epub chapter, each a list of screen lines; pageIndex indexes this list
	 * and chapterIndex indexes chapterResources.
	 */
	List<List<String>> chapterPages = new ArrayList<List<String>>();
	HashMap<String, List<List<String>>> chapterPageCache = new HashMap<String, List<List<String>>>();

	private int pageCount;
	/**
	 * pdf page number, clamped to at least 1 in onDraw.
	 */
	private int currentPage;
	private boolean lastPage, firstPage;
	Context context = null;
	String bookPath = null;
	List<Resource> chapterResources;
	int chapterIndex;
	int pageIndex;
	Handler handler;
	
	private int screenWidth;
	private int screenHeight;

	public Paint paint;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public int fontSize;
	private float textAreaWidth;
	private float textAreaHeight;
	private int linesPerPage;

	public BookPageFactory(Context context, int screenWidth, int screenHeight, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Align.LEFT);
		paint.setColor(textColor);
		prefs = context.getSharedPreferences("myBook", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Font size in pixels, saved under "size" by setFontSize; 55 when never set.
		fontSize = prefs.getInt("size", 55);
		
		paint.setTextSize(fontSize);
		int statusBarHeight = DensityUtil.getStatusBarHeight(context);
		textAreaWidth = screenWidth - marginX * 2;
		textAreaHeight = screenHeight - statusBarHeight - marginY * 2;
		// Whole lines only: with screenHeight 1920, a 60 px status bar and marginY 20 the area is
		// 1820 px, and 1820 / 55 gives 33 lines.
		linesPerPage = (int) (textAreaHeight  / fontSize);
	}

	/**
	 * Opens the book, maps a txt file into fileBuffer, finds its charset and lays out the first
	 * page; refreshPage then announces "loadPDFFinish".
	 */
	public void onBookChanged(String bookPath, String bookType) throws IOException {
		this.bookPath = bookPath;
		this.bookType = bookType;
		bookFile = new File(bookPath);
		RandomAccessFile raf = new RandomAccessFile(bookFile, "r");
		fileLength = (int) raf.length();
		fileBuffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		// Closing the file leaves the mapping readable.
		raf.close();
		if (bookType.equals("txt")) {
			charset = detectCharset();
			pageStart = 0;
			pageEnd = 0;
			// Lays out the first page forward from offset 0.
			pageLines = loadPageLines(false);
		}
		refreshPage();
	}

	/**
	 * A byte order mark names UTF-16LE, UTF-16BE or UTF-8. Without one the text is UTF-8 when its
	 * first bytes decode as UTF-8, otherwise GBK.
	 */
	private String detectCharset() {
		if (fileLength >= 2 && fileBuffer.get(0) == (byte) 0xff && fileBuffer.get(1) == (byte) 0xfe) {
			return "UTF-16LE";
		}
		if (fileLength >= 2 && fileBuffer.get(0) == (byte) 0xfe && fileBuffer.get(1) == (byte) 0xff) {
			return "UTF-16BE";
		}
		// Only the first 4096 bytes (fewer for a short file) are tested; a strict decoder throws
		// on any malformed sequence, which selects GBK.
		byte[] head = new byte[Math.min(fileLength, 4096)];
		for (int i = 0; i < head.length; i++) {
			head[i] = fileBuffer.get(i);
		}
		try {
			// A multi-byte character cut at the end of the sample is not an error.
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(head, 0, trimPartialUtf8(head)));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	/**
	 * Returns how many leading bytes to decode: it steps back over at most three trailing
	 * continuation bytes (10xxxxxx) to a lead byte and, if the lead's sequence needs more bytes
	 * than remain, cuts before the lead. For a sample ending in E4 B8, E4 needs 3 bytes but only 2
	 * remain, so the result is length - 2; a complete tail returns the full length.
	 */
	private int trimPartialUtf8(byte[] bytes) {
		int end = bytes.length;
		int i = end - 1;
		while (i >= 0 && i > end - 4 && (bytes[i] & 0xc0) == 0x80) {
			i--;
		}
		if (i >= 0 && (bytes[i] & 0xc0) == 0xc0) {
			// 110xxxxx starts a 2-byte sequence, 1110xxxx a 3-byte one, any other lead here 4.
			int need = (bytes[i] & 0xe0) == 0xc0 ? 2 : (bytes[i] & 0xf0) == 0xe0 ? 3 : 4;
			if (end - i < need) {
				return i;
			}
		}
		return end;
	}

	/**
	 * Starts the page at percent of the file (0 to 100), at the beginning of that line. Past the
	 * end it shows the last page.
	 */
	public void jumpToPercent(int percent) {
		if (!bookType.equals("txt") || fileLength == 0) {
			return;
		}
		// Computed in long so large files don't overflow, with percent clamped to 0..100; 200000
		// bytes at 37 gives offset 74000.
		int offset = (int) ((long) fileLength * Math.max(0, Math.min(percent, 100)) / 100);
		if (offset >= fileLength) {
			// Percent 100 lands on the end, so the last page is found by backing up one page from
			// fileLength.
			pageStart = fileLength;
			computePreviousPageStart();
		} else {
			// readPreviousLine returns the line up to offset, so its start is the line start; an
			// offset just after a newline already is one.
			byte[] before = offset > 0 && fileBuffer.get(offset - 1) != 0x0a ? readPreviousLine(offset) : new byte[0];
			pageStart = offset - before.length;
			// UTF-16 units are two bytes, so an odd start moves back one byte onto a unit
			// boundary.
			if (charset.startsWith("UTF-16") && pageStart % 2 != 0) {
				pageStart--;
			}
			// loadPageLines(false) lays out forward from pageEnd, so pageEnd must equal pageStart
			// first.
			pageEnd = pageStart;
		}
		firstPage = pageStart <= 0;
		lastPage = false;
		pageLines = loadPageLines(false);
	}

	/**
	 * Text pages are laid out when they are turned to, so a txt book has nothing to prepare.
	 */
	public void preloadPages() {
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		paint.setTextSize(fontSize);
		linesPerPage = (int) (textAreaHeight / this.fontSize);
		// Re-lays the current page from pageStart with the new line count; true resets pageEnd so
		// the page is not continued from its old end.
		pageLines = loadPageLines(true);
		prefsEditor.putInt("size", fontSize);
		// commit writes synchronously, so the constructor reads the new size next time.
		prefsEditor.commit();
	}

	/**
	 * Returns the bytes from the start of the line ending at end up to end. A newline right before
	 * end counts as that line's own terminator and is passed over, so the scan stops at the next
	 * earlier newline and begins just after it; with none the line starts at 0. For end 0 the
	 * result is empty.
	 */
	private byte[] readPreviousLine(int end) {
		int begin = end;
		if (charset.equals("UTF-16LE")) {
			begin -= 2;
			// Moves back one byte per step, testing each position for the two-byte newline 0a 00.
			while (begin > 0) {
				byte b0 = fileBuffer.get(begin);
				byte b1 = fileBuffer.get(begin + 1);
				if (b0 == 0x0a && b1 == 0x00 && begin != end - 2) {
					begin += 2;
					break;
				}
				begin--;
			}
		}else if (charset.equals("UTF-16BE")) {
			begin -= 2;
			while (begin > 0) {
				byte b0 = fileBuffer.get(begin);
				byte b1 = fileBuffer.get(begin + 1);
				if (b0 == 0x00 && b1 == 0x0a && begin != end - 2) {
					begin += 2;
					break;
				}
				begin--;
			}
		}else{
			begin--;
			while (begin > 0) {
				byte b0 = fileBuffer.get(begin);
				if (b0 == 0x0a && begin != end - 1) {
					begin++;
					break;
				}
				begin--;
			}
		}
		if (begin < 0) {
			begin = 0;
		}
		int bytesNum = end - begin;
		byte[] buf = new byte[bytesNum];
		for (int i = 0; i < bytesNum; i++) {
			buf[i] = fileBuffer.get(begin + i);
		}
		return buf;
	}

	/**
	 * Returns the bytes from begin through the next newline, newline included, or to the end of
	 * the file when there is none; empty when begin is at the end. UTF-16 is read in two-byte
	 * units, so an odd trailing byte is left out.
	 */
	private byte[] readNextLine(int begin) {
		int end = begin;
		if (charset.equals("UTF-16LE")) {
			int i = begin;
			byte b0 , b1;
			while (i < fileLength - 1) {
				 b0 = fileBuffer.get(i++);
				 b1 = fileBuffer.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
			end = i;
		}else if (charset.equals("UTF-16BE")) {
			int i = begin;
			byte b0 , b1;
			while (i < fileLength - 1) {
				 b0 = fileBuffer.get(i++);
				 b1 = fileBuffer.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
			end = i;
		}else{
			while (end < fileLength) {
				byte b0 = fileBuffer.get(end++);
				if (b0 == 0x0a ) {
					break;
				}
			}
		}
		int bytesNum = (end - begin);
		byte[] buf = new byte[bytesNum];
		for (int k = 0; k < buf.length; k++) {
			buf[k] = fileBuffer.get(begin + k);
		}
		return buf;
	}

	/**
	 * Fills up to linesPerPage screen lines from pageEnd onward, advancing pageEnd past each
	 * paragraph it consumes. With onlySize true it first resets pageEnd to pageStart, so the
	 * current page is re-laid instead of the next one.
	 */
	private Vector<String> loadPageLines(boolean onlySize) {
		String strParagraph = "";
		Vector<String> lines = new Vector<String>();
		if (onlySize) {
			pageEnd = pageStart;
		}
		while (lines.size() < linesPerPage && pageEnd < fileLength) {
			byte[] bytes = readNextLine(pageEnd);
			pageEnd = pageEnd + bytes.length;
			try {
				strParagraph = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The terminator is kept so a partly shown paragraph can be re-encoded with it below.
			String terminator = "";
			if (strParagraph.indexOf("\r\n") != -1) {
				terminator = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				terminator = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else if (strParagraph.indexOf("(@.@)") != -1) {
				terminator = "(@.@)";
				strParagraph = strParagraph.replaceAll("(@.@)", "");
			}

			// A blank paragraph still takes one screen line.
			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				// breakText counts how many characters fit in textAreaWidth, measuring forward.
				int nSize = paint.breakText(strParagraph, true, textAreaWidth, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= linesPerPage) {
					break;
				}
			}
			// Text left over when the page filled goes back to the file: its bytes plus the
			// terminator come off pageEnd. A GBK paragraph of 50 characters and a newline is 101
			// bytes; if 30 characters fit, 40 bytes plus 1 move pageEnd back 41, right after the
			// 30th character.
			if (strParagraph.length() != 0) {
				try {
					pageEnd = pageEnd - (strParagraph + terminator).getBytes(charset).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * Moves pageStart back one page: whole paragraphs before it are wrapped and prepended until at
	 * least linesPerPage lines are gathered or the file start is reached, then surplus lines are
	 * dropped from the top. pageEnd is left equal to pageStart so loadPageLines(false) lays the
	 * page out forward again.
	 */
	private void computePreviousPageStart() {
		if (pageStart < 0) {
			pageStart = 0;
		}
		Vector<String> lines = new Vector<String>();
		String strParagraph = "";
		while (lines.size() < linesPerPage && pageStart > 0) {
			Vector<String> paraLines = new Vector<String>();
			byte[] bytes = readPreviousLine(pageStart);
			pageStart = pageStart - bytes.length;
			try {
				strParagraph = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");

			if (strParagraph.length() == 0) {
				paraLines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				int nSize = paint.breakText(strParagraph, true, textAreaWidth, null);
				paraLines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}
			lines.addAll(0, paraLines);
		}
		// Each dropped top line advances pageStart by its encoded length; with 33 lines per page
		// and 36 gathered, 3 are dropped and the 33 nearest the old pageStart stay.
		while (lines.size() > linesPerPage) {
			try {
				pageStart = pageStart + lines.get(0).getBytes(charset).length;
				lines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		pageEnd = pageStart;
	}

	/**
	 * At the start of a txt book it only sets firstPage and returns without refreshPage, so no
	 * broadcast is sent. pdf stops at page 1; epub just decrements pageIndex and leaves chapter
	 * changes to refreshPage.
	 */
	public void prevPage() throws IOException {
		if (bookType.equals("txt")) {
			if (pageStart <= 0) {
				pageStart = 0;
				firstPage = true;
				return;
			} else {
				firstPage = false;
				pageLines.clear();
				computePreviousPageStart();
				pageLines = loadPageLines(false);
			}
		} else if (bookType.equals("pdf")) {
			if (currentPage == 1) {
				firstPage = true;
			} else {
				firstPage = false;
				currentPage--;
			}
		} else {
			pageIndex--;
		}
		refreshPage();
	}

	/**
	 * A txt page whose pageEnd reached fileLength is the last; otherwise the next page starts at
	 * the old pageEnd. pdf stops at pageCount - 1.
	 */
	public void nextPage() throws IOException {
		if (bookType.equals("txt")) {
			if (pageEnd >= fileLength) {
				lastPage = true;
				return;
			} else {
				lastPage = false;
				pageLines.clear();
				pageStart = pageEnd;
				pageLines = loadPageLines(false);
			}
		} else if (bookType.equals("pdf")) {
			if (currentPage == pageCount - 1) {
				lastPage = true;
			} else {
				lastPage = false;
				currentPage++;
			}
		} else if (bookType.equals("epub")) {
			pageIndex++;
		}
		refreshPage();
	}

	private void broadcastLoadFinish() {
		Intent intent = new Intent("loadPDFFinish");
		context.sendBroadcast(intent);
	}

	/**
	 * txt only broadcasts. For epub a pageIndex past either end of the book is clamped and sets
	 * lastPage or firstPage, and then nothing is reloaded or broadcast; otherwise an out-of-range
	 * pageIndex moves to the previous chapter's last page or the next chapter's first page. A pdf
	 * book matches no branch.
	 */
	public void refreshPage() {
		if (bookType.equals("txt")) {
			broadcastLoadFinish();
		} else if (bookType.equals("epub")) {
			if (chapterIndex == chapterResources.size() - 1 && pageIndex >= chapterPages.size()) {
				chapterIndex = chapterResources.size() - 1;
				pageIndex = chapterPages.size() - 1;
				lastPage = true;
			} else {
				lastPage = false;
			}
			if (chapterIndex == 0 && pageIndex < 0) {
				chapterIndex = 0;
				pageIndex = 0;
				firstPage = true;
			} else {
				firstPage = false;
			}
			if (!lastPage && !firstPage) {
				boolean reloadChapter = true;
				// An empty chapterPages means no chapter is loaded yet, so reloadChapter stays
				// true.
				if (!chapterPages.isEmpty()) {
					if (pageIndex < 0) {
						chapterIndex--;
						pageIndex = loadChapterPages(chapterIndex).size() - 1;
					} else if (pageIndex >= chapterPages.size()) {
						chapterIndex++;
						pageIndex = 0;
					} else {
						reloadChapter = false;
					}
				}
				if (reloadChapter) {
					chapterPages.clear();
					chapterPages.addAll(loadChapterPages(chapterIndex));
					// preload the following chapters in the background
					if (chapterIndex + 1 < chapterResources.size()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadChapterPages(chapterIndex + 1);
							}
						}).start();
						// From the first chapter, the two chapters after the next one are also
						// started.
						if (chapterIndex == 0) {
							if (chapterIndex + 2 < chapterResources.size()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadChapterPages(chapterIndex + 2);
									}
								}).start();
							}
							if (chapterIndex + 3 < chapterResources.size()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadChapterPages(chapterIndex + 3);
									}
								}).start();
							}
						}
					}
				}
				broadcastLoadFinish();
			}
		}
	}

	private List<List<String>> loadChapterPages(int chapterIndex) {
		return null;
	}

	public void onDraw(Canvas canvas) {
		if (bookType.equals("txt")) {
			if (pageLines.size() == 0) {
				pageLines = loadPageLines(false);
			}
			if (pageLines.size() > 0) {
				if (background == null) {
					canvas.drawColor(backgroundColor);
				} else {
					canvas.drawBitmap(background, 0, 0, null);
				}
				// Baselines start at marginY and step by fontSize, so the first line sits at
				// marginY + fontSize.
				int baseLine = marginY;
				for (String strLine : pageLines) {
					baseLine += fontSize;
					canvas.drawText(strLine, marginX, baseLine, paint);
				}
			}
			// Progress is the start offset over the file length: pageStart 74000 of 200000 shows
			// 37.0%, so the last page shows under 100%.
			float fPercent = (float) (pageStart * 1.0 / fileLength);
			DecimalFormat df = new DecimalFormat("#0.0");
			String strPercent = df.format(fPercent * 100) + "%";
			// Drawing at screen width minus the width of "999.9%" leaves room for the widest label
			// near the right edge.
			int nPercentWidth = (int) paint.measureText("999.9%") + 1;
			canvas.drawText(strPercent, screenWidth - nPercentWidth, screenHeight - 5, paint);
		}
		
		else if (bookType.equals("pdf")) {
			if (currentPage < 1) {
				currentPage = 1;
			}
			Bitmap bitmap = pageCache.getBitmap("" + currentPage);
			Log.i("BookPageFactory", "bitmap," + currentPage + "==" + (bitmap == null ? "null" : "no null"));
			canvas.drawBitmap(bitmap, 0, 0, null);
			Log.i("BookPageFactory", "BookPageFactory,Canvas===============" + canvas.hashCode());
		}
		
		else if (bookType.equals("epub")) {
			List<String> lines = chapterPages.get(pageIndex);
			if (lines != null && lines.size() > 0) {
				if (background == null) {
					canvas.drawColor(backgroundColor);
				} else {
					canvas.drawBitmap(background, 0, 0, null);
				}
				int baseLine = marginY;
				for (int i = 0; i < lines.size(); i++) {
					// the first line of a chapter is drawn larger as its title
					if (pageIndex == 0 && i == 0) {
						paint.setTextSize(fontSize + 30);
					} else {
						paint.setTextSize(fontSize);
					}
					String strLine = lines.get(i);
					// epub lines are spaced 1.5 times fontSize, the larger title line included.
					baseLine = (int) (baseLine + fontSize * 1.5);
					canvas.drawText(strLine, marginX, baseLine, paint);
				}
			}
		}
	}
	
	/**
	 * Fills the background, then draws currentBitmap transformed by matrix.
	 */
	public void drawScaled(Canvas canvas, Matrix matrix){
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(currentBitmap, matrix, null);
	}

	/**
	 * firstPage and lastPage are set by the page-turn methods and refreshPage, not recomputed
	 * here.
	 */
	public boolean isFirstPage() {
		Log.i("BookPageFactory", "isfirstPage=" + firstPage);
		return firstPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}
}
