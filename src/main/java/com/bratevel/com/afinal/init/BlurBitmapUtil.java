/*
 * Blurs a bitmap into a new ARGB_8888 bitmap wrapped in a BitmapDrawable. blur copies the pixels
 * into an int array and runs repeated box-blur passes that alternate between two buffers of equal
 * size. Each pass blurs along rows and writes its result transposed, so the second pass of a pair
 * blurs the original columns and transposes back, leaving pix in its original layout. Two
 * triangleBlur passes then follow the same order, and the final pix array is written into the new
 * bitmap.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

@SuppressWarnings("unused")
public class BlurBitmapUtil {
	
	/**
	 * The radii and pass count are shared by every call to blur; with 30 and 20, each pixel is
	 * averaged over a 61-pixel window 20 times in each direction.
	 */
	private static float horizontalRadius = 30;
	
	private static float verticalRadius = 30;
	
	private static int iterations = 20;
	
	public static Drawable blur(Bitmap completeBitmap, Context context) {
		
		Drawable drawable = null;
		
		int width = completeBitmap.getWidth();
		
		int height = completeBitmap.getHeight();
		
		// Both buffers hold width*height pixels because every pass writes the whole image,
		// transposed, into the other one.
		int[] pix = new int[width * height];
		
		int[] dv = new int[width * height];
		
		Bitmap sentBitmap = null;
		
		try {
			sentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			completeBitmap.getPixels(pix, 0, width, 0, 0, width, height);
			
			// A row pass followed by a column pass returns the image to pix in row-major order, so
			// the loop can repeat without reshaping.
			for (int i = 0; i < iterations; i++) {
				boxBlur(pix, dv, width, height, horizontalRadius);
				
				boxBlur(dv, pix, height, width, verticalRadius);
			}
			
			// These passes blur by the fractional part of the radii; with a radius of 30 the
			// fraction is 0, so they only copy pixels while transposing there and back.
			triangleBlur(pix, dv, width, height, horizontalRadius);
			
			triangleBlur(dv, pix, height, width, verticalRadius);
			
			sentBitmap.setPixels(pix, 0, width, 0, 0, width, height);
			
			drawable = new BitmapDrawable(context.getResources(), sentBitmap);
		} catch (Error e) {
			// Out of memory: no drawable is returned.
		}
		return drawable;
	}
	
	/**
	 * Box blur along the rows of {@code in}; the result is written transposed into {@code out}.
	 */
	public static void boxBlur(int[] in, int[] out, int width, int height, float r) {
        int widthMinus1 = width - 1;
        int radius = (int) r;
        int div = radius + radius + 1;

        // The window covers radius pixels on each side, so div pixels are summed; dv maps any
        // channel sum (at most 255*div) straight to its average, e.g. radius 30 gives div 61 and a
        // sum of 15555 maps to 255.
        int[] dv = new int[div * 256];
        for (int i = 0; i < div * 256; i++)
            dv[i] = (i / div);

        int yw = 0;

        for (int y = 0; y < height; y++) {
            int asum = 0, rsum = 0, gsum = 0, bsum = 0;

            // The first window of each row is centred on x=0; indices left of the row are clamped
            // to 0, so the edge pixel counts radius+1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[clamp(i, 0, width - 1) + yw];
                asum += (p >> 24) & 0xff;
                rsum += (p & 0xff0000) >> 16;
                gsum += (p & 0x00ff00) >> 8;
                bsum += p & 0x0000ff;
            }

            int outIndex = y;

            for (int x = 0; x < width; x++) {

                out[outIndex] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                // The window slides by adding the pixel entering on the right and removing the one
                // leaving on the left, both clamped to the row, so each output costs constant work
                // and every sum stays within 0..255*div.
                int nextX = x + radius + 1;
                if (nextX > widthMinus1) {
                    nextX = widthMinus1;
                }
                int prevX = x - radius;
                if (prevX < 0) {
                    prevX = 0;
                }

                int p1 = in[nextX + yw];
                int p2 = in[prevX + yw];

                asum += ((p1 >> 24) & 0xff) - ((p2 >> 24) & 0xff);
                rsum += ((p1 & 0xff0000) - (p2 & 0xff0000)) >> 16;
                gsum += ((p1 & 0x00ff00) - (p2 & 0x00ff00)) >> 8;
                bsum += (p1 & 0x0000ff) - (p2 & 0x0000ff);

                // Stepping by height places pixel (x, y) at x*height + y, its transposed position.
                outIndex += height;
            }

            yw += width;
        }
    }

	/**
	 * Blurs by the fractional part of the radius; the result is written transposed into {@code out}.
	 */
    public static void triangleBlur(int[] in, int[] out, int width, int height, float r) {
        // rf weights each neighbour and sf normalises the total weight 1 + 2*rf, e.g. r=30.5 gives
        // rf 0.5 and sf 0.5; r=30 gives rf 0 and sf 1, so the centre is copied.
        float rf = r - (int) r;
        float sf = 1.0f / (1 + 2 * rf);

        int in_p1, in_p0, in_p2;
        int asum, rsum, gsum, bsum;

        int temp = 0;
        int outi, cint;
        for (int cy = 0; cy < height; cy++) {
            outi = cy;
            // The first and last pixel of each row have only one neighbour, so they are copied
            // unchanged.
            out[outi] = in[temp];
            outi += height;
            
            for (int cx = 1; cx < width - 1; cx++) {
                cint = temp + cx;
                in_p1 = in[cint - 1];
                in_p0 = in[cint];
                in_p2 = in[cint + 1];
                // Each channel is weighted, truncated to int and shifted back into place; alpha is
                // masked after shifting so the sign bit of the packed int does not spread into it.
                asum = (int) (((int) ((((in_p1 >> 24) & 0xff) + ((in_p2 >> 24) & 0xff)) * rf)
                        + ((in_p0 >> 24) & 0xff)) * sf);
                rsum = (int) (((int) ((((in_p1 >> 16) & 0xff) + ((in_p2 >> 16) & 0xff)) * rf)
                        + ((in_p0 >> 16) & 0xff)) * sf);
                gsum = (int) (((int) ((((in_p1 >> 8) & 0xff) + ((in_p2 >> 8) & 0xff)) * rf)
                        + ((in_p0 >> 8) & 0xff)) * sf);
                bsum = (int) (((int) (((in_p2 & 0xff) + (in_p1 & 0xff)) * rf) + (in_p0 & 0xff)) * sf);
                out[outi] = bsum |
                        (asum << 24) |
                        (rsum << 16) |
                        (gsum << 8);
                outi += height;
            }
            out[outi] = in[temp + width - 1];
            temp += width;
        }
    }

    /**
     * Limits x to the range a..b; boxBlur uses it to keep its first window inside the row.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
	
}
