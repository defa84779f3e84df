package com.nordanix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * <p>
 * Provides a set of static methods that can be
 * used for generating the software-based
 * UI components that Android provides out-of-box
 * so as to completely eliminate the need for
 * any images while remaining consistent between
 * graphic drivers on a device and between different
 * devices. This class is based on a low-level
 * set of class which allow for generating visual
 * effects by using individual pixel-based calculations
 * via-a-via the Canvas class api. As such, this class
 * uses a color calculation for a majority of the
 * effects shown.
 * </p>
 */
public class SoftwareImageFactory {

    //--TJ PUBLIC CONSTANTS--
    
    /**
     * The height of the arrow to be shown, assuming
     * the resolution is HVGA.
     */
    public static final int TJ_ARROW_HEIGHT_HVGA = 25;
    
    /**
     * The width of the arrow to be shown, assuming
     * the resolution is HVGA.
     */
    public static final int TJ_ARROW_WIDTH_HVGA = 15;
    
    
    //--PUBLIC TJ STATIC VARIABLES--
    
    /**
     * The rectangle representing where the
     * item value text should be displayed
     * upon the tapjoy background.
     */
    public static Rect TJ_ITEM_VALUE_AREA = new Rect();
    
    /**
     * The rectangle representing where the
     * price text should be displayed upon
     * the tapjoy background.
     */
    public static Rect TJ_PRICE_AREA = new Rect();
    
    /**
     * The border size on the tapjoy image.
     */
    public static int TJ_BORDER_SIZE = 2;
    
    /**
     * the gradient to be used on the shadow
     * of the tapjoy image.
     */
    public static final int[] TJ_SHADOW_GRADIENT = {
        0x00000000, // completely transparent at first
        0x10000000// if you change the first digit of the array value here (0x10, 0x20, ...), it will change the alpha
    };
    
    /**
     * the gradient to be used on the glow
     * around the tapjoy image.
     */
    public static final int[] TJ_GLOW_GRADIENT = {
        0x10FFFFFF,// if you change the first digit of the array value here (0x10, 0x20, ...), it will change the alpha
        0X00FFFFFF, // completely transparent color at the end
    };
    
    
    //--PUBLIC STATIC TJ METHODS--
    
    /**
     * Creates a pretty looking tapjoy backdrop
     * upon which text can be displayed. This
     * backdrop includes both the arrow shaped
     * object supposedly used for displaying the
     * price and a nice looking object for
     * displaying the object for purchase.
     * @param width The width of the image that
     *        is wanting to be made.
     * @param height The height of the image that is
     *        wanting to be made.
     * @return The Drawable that should be used in an
     *        ImageView object as the background
     *        graphic.
     */
    public static Drawable createPrettyTapjoyBackground(int width, int height) {
        // the midpoint of the height
        final int midH = (height >> 1);
        
        // for painting the drawable
        Paint p = new Paint();
        // A one-pixel stroke makes each drawLine below cover exactly one row or column.
        p.setStrokeWidth(1.0f);
        
        // create a bitmap with the specified width and height. Then create a canvas so that we can draw on this bitmap
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps the alpha channel the shadow and glow colours depend on.
        Canvas c = new Canvas(b);
        
        // draw the gradient rectangle to fill the entire bitmap
        GluUtil.drawGradientRect(c, ModuleSettings.TJ_OUTER_GRADIENT, true, 0, 0, width, height);
        
        // x position where the arrow starts
        int drawOffset = (width * 251) / 350;
        
        // set the item value and price areas
        TJ_ITEM_VALUE_AREA.left = height + 1;
        // drawOffset is 251/350 of the width: 251 for width 350, 502 for width 700. The item area
        // stops one pixel short of it.
        TJ_ITEM_VALUE_AREA.right = drawOffset - 1;
        TJ_ITEM_VALUE_AREA.top = 1;
        TJ_ITEM_VALUE_AREA.bottom = height - 1;
        
        // The price area starts past the widest point of the arrow notch, scaled like the shadow
        // widths below.
        TJ_PRICE_AREA.left = drawOffset + 1 + GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);
        TJ_PRICE_AREA.right = width - 1;
        TJ_PRICE_AREA.top = 1;
        TJ_PRICE_AREA.bottom = height - 1;
        
        // draw the arrow, both the top and the bottom
        for(int y = 0; y <= midH; y++) {
            // The left edge moves right by 15 pixels per 25 rows, using the unscaled HVGA
            // constants. For height 50 (midH 25), y=10 gives offset 6 and the middle row gives 15.
            int offset = (y * TJ_ARROW_WIDTH_HVGA) / TJ_ARROW_HEIGHT_HVGA;
            int startX = drawOffset + offset;
            // Colour is taken from y over the whole height. Only the top half is computed, and
            // each bottom row mirrors its top row, so the gradient is symmetric about the middle.
            p.setColor(GluUtil.findMedianColor(y, 0, height, ModuleSettings.TJ_INNER_GRADIENT[0], ModuleSettings.TJ_INNER_GRADIENT[1]));
            c.drawLine(startX, y, width, y, p); // draw the top half
            // The loop includes y == midH, so the two halves meet with no gap row.
            c.drawLine(startX, height - y - 1, width, height - y - 1, p); // draw the bottom half
        }
        
        // draw the shadow and the glow (which makes them look pretty).
        final int shadowWidth = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
        final int glowWidth = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(6);
        // width to be used in the shadow generation calculations. This is equal to the number of pixels to be used in the minimum width.
        final int minW = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);
        
        int lineEndTop = 0;
        // if the height is odd
        if((height & 0x1) != 0) {
            // For height 51 the middle row is 25 and the top diagonal ends on it. For height 50
            // the top half is rows 0 to 24, so it ends at 24, and the bottom diagonal ends at
            // midH, 25.
            lineEndTop = midH;
        } else {
            lineEndTop = midH - 1;
        }
        
        // main loop which will draw both the shadow and the glow at the same time
        for(int x = 0; x < shadowWidth; x++) {
            // cache the location where we're going to draw the shadow at... this is reversed so as to begin at the maximum and then approach zero
            int rX = drawOffset + (shadowWidth - x);
            // find the color that should be used to indicate the shadow at the current location using the calculated median color algorithm
            int shadowColor = GluUtil.findMedianColorAndAlpha(rX, drawOffset, drawOffset + shadowWidth - 0, TJ_SHADOW_GRADIENT[0], TJ_SHADOW_GRADIENT[1]);
            // draw the appropriate section for both the top and the bottom of the arrow
            p.setColor(shadowColor);
            // Each diagonal follows the arrow edge from the top or bottom row towards the middle,
            // spanning minW pixels across.
            c.drawLine(rX, 0, rX + minW - 1, lineEndTop, p);
            c.drawLine(rX, height - 1, rX + minW - 1, midH, p);
            
            // draw the glow as well
            int glowColor = GluUtil.findMedianColorAndAlpha(rX, drawOffset, drawOffset + shadowWidth, TJ_GLOW_GRADIENT[0], TJ_GLOW_GRADIENT[1]);
            // the reverse of the x coordinate that we're drawing the glow at
            int glowCoord = drawOffset - x;
            p.setColor(glowColor);
            // Glow lines mirror the shadow to the left of drawOffset. With shadowWidth 4, shadow
            // lines sit at drawOffset+4 down to +1 and glow lines at drawOffset down to -3.
            c.drawLine(glowCoord, 0, glowCoord + minW - 1, lineEndTop, p);
            c.drawLine(glowCoord, height - 1, glowCoord + minW - 1, midH, p);
        }
        
        // find the coordinate and draw that last bit of glow
        int rX = drawOffset - shadowWidth - glowWidth; // factor in both the amount of pixels that mark the widths of the two
        p.setColor(TJ_GLOW_GRADIENT[0]);
        // With shadowWidth 4 and glowWidth 6, this extra line sits at drawOffset-10.
        c.drawLine(rX, 0, rX + minW - 1, lineEndTop, p);
        c.drawLine(rX, height - 1, rX + minW - 1, midH, p);
        
        
        // draw the border
        
        // find the border size based on the known values
        final int bS = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);
        // TJ_BORDER_SIZE and both area rectangles are shared statics, so each call overwrites the
        // values left by the previous one.
        TJ_BORDER_SIZE = bS;
        
        // revise our tapjoy areas to suit the borders
        TJ_PRICE_AREA.right -= bS;
        // The price area is pulled in by the border on its right, top and bottom.
        TJ_PRICE_AREA.top += bS;
        TJ_PRICE_AREA.bottom -= bS;
        TJ_ITEM_VALUE_AREA.top += bS;
        TJ_ITEM_VALUE_AREA.bottom -= bS;
        
        // set the color of the drawing tool in the event the color has changed
        p.setColor(0xFF000000);
        
        // main loop that draws the various lines that need to be drawn in order to create the border
        for(int y = 0; y < bS; y++) {
            // Each pass draws one ring, so bS passes give a border bS pixels thick on all four
            // sides.
            c.drawLine(0, y, width, y, p); // top
            c.drawLine(0, height - y - 1, width, height - y - 1, p); // bottom
            c.drawLine(y, 0, y, height, p); // left
            c.drawLine(width - y - 1, 0, width - y - 1, height, p); // right
        }
        
        // blacken the corners
        c.drawPoint(bS, bS, p); // top left
        // Corner pixels sit just inside the border, at inset bS.
        c.drawPoint(width - bS - 1, bS, p); // top right
        c.drawPoint(bS, height - bS - 1, p); // bottom left
        c.drawPoint(width - bS - 1, height - bS - 1, p); // bottom right
        
        // color in the lines neighboring the corners with a glow-like color
        p.setColor(TJ_GLOW_GRADIENT[0]);
        // The glow lines run one pixel inside the border and start past the blackened corner
        // pixels.
        c.drawLine(bS + 1, bS, width - bS - 2, bS, p); // top
        c.drawLine(bS + 1, height - bS - 1, width - bS - 2, height - bS - 1, p); // bottom
        c.drawLine(bS, bS + 1, bS, height - bS - 2, p); // left
        c.drawLine(width - bS - 1, bS + 1, width - bS - 1, height - bS - 2, p); // right
        
        // return the created drawable
        return new BitmapDrawable(b);
    }
    
}
