/*
 * Models one cell of a month calendar grid and paints it onto a Canvas inside its own RectF
 * region. A single int packs boolean day flags in its low bits, a 4-bit selection state from bit
 * 10, and a 4-bit index into the edge-label table from bit 14. Callers set these and the price
 * before calling draw. draw reads them to pick an upper line (day number, today label or holiday
 * name, with an optional circle and corner badge) and a lower line (edge label, multi-departure
 * label or price). Every cell shares the same static paints, and cell geometry comes from the
 * screen width at class load.
 */
package com.lantalio.framework.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.framework.utils.QUnit;
import com.lantalio.tools.CheckUtils;

import java.util.Calendar;

public class Day
{
    /**
     * Single-bit flags at bits 0 to 6 (values 1, 2, 4, 8, 16, 32, 64); they must stay below bit 10
     * so they never overlap the packed check state.
     */
    public static final int  FLAG_WEEKEND                = 1;
    public static final int  FLAG_PAST                   = FLAG_WEEKEND << 1;
    public static final int  FLAG_TOUCHING               = FLAG_WEEKEND << 2;
    public static final int  FLAG_LOWEST_PRICE           = FLAG_WEEKEND << 3;
    public static final int  FLAG_RECESS                 = FLAG_WEEKEND << 4;
    public static final int  FLAG_WORK                   = FLAG_WEEKEND << 5;
    public static final int  FLAG_TODAY                  = FLAG_WEEKEND << 6;

    /**
     * Width of each packed field; the mask derived from it is 15, so each field holds 0 to 15.
     */
    private static final int BITS_COUNT_PER_ATTR = 4;
    /**
     * Check state occupies bits 10 to 13 and the edge-text index occupies bits 14 to 17; for
     * example, state 3 with edge index 1 packs as 3<<10 | 1<<14 = 19456.
     */
    public static final int SHIFT_CHECK_STATE = 10;
    public static final int SHIFT_EDGE_TEXT = SHIFT_CHECK_STATE + BITS_COUNT_PER_ATTR;
    /**
     * Named states run 0 to 9 (MUTI is 9). draw also treats the raw values 10 to 13 as further
     * multi-departure states, and all of them fit in the 4-bit field.
     */
    public static final int CHECK_STATE_NORMAL = 0;
    public static final int CHECK_STATE_START = CHECK_STATE_NORMAL + 1;
    public static final int CHECK_STATE_MIDDLE = CHECK_STATE_START + 1;
    public static final int CHECK_STATE_END = CHECK_STATE_MIDDLE + 1;
    public static final int CHECK_STATE_SINGLE = CHECK_STATE_END + 1;
    public static final int CHECK_STATE_START_PRE = CHECK_STATE_SINGLE + 1;
    public static final int CHECK_STATE_MIDDLE_PRE = CHECK_STATE_START_PRE + 1;
    public static final int CHECK_STATE_END_PRE = CHECK_STATE_MIDDLE_PRE + 1;
    public static final int CHECK_STATE_START_AND_END = CHECK_STATE_END_PRE + 1;
    public static final int CHECK_STATE_MUTI = CHECK_STATE_START_AND_END + 1;

    /**
     * A seventh of the screen width, read once when the class loads, so the application context
     * must exist by then and later width changes are not picked up; on a 1080 px screen this is
     * about 154.3 px.
     */
    public static final float DAY_WIDTH = QApplication.getContext().getResources().getDisplayMetrics().widthPixels
            / 7f;
    public static final float DAY_HEIGHT = BitmapHelper.iPXToPXF(140);
    /**
     * A twentieth of the screen width, e.g. 54 px on a 1080 px screen.
     */
    private static final float CIRCLE_RADIUS = QApplication.getContext().getResources().getDisplayMetrics().widthPixels
            / 20f;

    /**
     * The packed edge-text index selects the row. draw reads entries 0 and 1 for start and end,
     * and entry 2 for START_AND_END, which only the second and third rows have.
     */
    private static final String[][] EDGE_TEXTS = new String[][]{new String[]{"入住", "离店"},
            new String[]{"出发", "返程", "去、返"}, new String[]{"最早","最晚","最早最晚"},new String[]{"最早出发","最晚出发"}};
    /**
     * Indexed by check state minus CHECK_STATE_MUTI, so states 9 to 13 map to entries 0 to 4.
     */
    private static final String[] MUTI_TEXT = new String[]{"出发1","出发2","出发3","出发4","出发5"};

    /**
     * Shared by every Day; draw changes the text size on some of these, so any branch that uses
     * them must set its own size.
     */
    private static final Paint pUpperTextBlack = new Paint();
    private static final Paint pUpperTextGray;
    private static final Paint pUpperTextRed;
    private static final Paint pUpperTextWhite;
    private static final Paint pUpperTextJasper;
    private static final Paint pUpperTextJasperBold;
    private static final Paint pUpperCircle;
    private static final Paint pUpperCircleHollow;
    private static final Paint pLowerTextState;
    private static final Paint pLowerTextStateSmall;
    private static final Paint pLowerTextPriceGray;
    private static final Paint pLowerTextPriceRed;
    private static final Rect rUpperTextBounds;
    private static final Paint pTextRecess;


    /**
     * Derived paints come from the copy constructor, so they inherit anti-aliasing, centre
     * alignment and size from their base unless changed below.
     */
    static
    {
        pUpperTextBlack.setColor(0xFF333333);
        pUpperTextBlack.setAntiAlias(true);
        pUpperTextBlack.setTextSize(BitmapHelper.iPXToPXF(32));
        pUpperTextBlack.setTextAlign(Paint.Align.CENTER);

        pUpperTextGray = new Paint(pUpperTextBlack);
        pUpperTextGray.setColor(0xFFC7CED4);

        pUpperTextRed = new Paint(pUpperTextBlack);
        pUpperTextRed.setColor(0xFFFF3300);

        pUpperTextWhite = new Paint(pUpperTextBlack);
        pUpperTextWhite.setColor(0xFFFFFFFF);

        pUpperTextJasper = new Paint(pUpperTextBlack);
        pUpperTextJasper.setColor(0xFF1BA9BA);
        pUpperTextJasperBold = new Paint(pUpperTextJasper);
        pUpperTextJasperBold.setFakeBoldText(true);

        pUpperCircle = new Paint();
        pUpperCircle.setColor(0xFF1BA9BA);
        pUpperCircle.setAntiAlias(true);
        pUpperCircleHollow = new Paint(pUpperCircle);
        pUpperCircleHollow.setStyle(Paint.Style.STROKE);

        pLowerTextState = new Paint(pUpperTextBlack);
        pLowerTextState.setColor(0xFF1BA9BA);
        pLowerTextState.setTextSize(BitmapHelper.iPXToPXF(28));
        pLowerTextStateSmall = new Paint(pLowerTextState);
        pLowerTextStateSmall.setTextSize(QUnit.iPxToPx(24f));

        pLowerTextPriceGray = new Paint(pUpperTextBlack);
        pLowerTextPriceGray.setColor(0xFFC7CED4);
        pLowerTextPriceGray.setTextSize(BitmapHelper.iPXToPXF(22));
        pLowerTextPriceRed = new Paint(pLowerTextPriceGray);
        pLowerTextPriceRed.setColor(0xFFFF3300);
        rUpperTextBounds = new Rect();
        // Measures a two-digit sample at the 32-unit size; its height is later used to centre
        // selection circles on the digits rather than on the baseline.
        pUpperTextBlack.getTextBounds("15", 0, 2, rUpperTextBounds);

        pTextRecess = new Paint();
        pTextRecess.setAntiAlias(true);
        pTextRecess.setColor(0xFFFFFFFF);
        pTextRecess.setTextSize(BitmapHelper.iPXToPXF(26));
        pTextRecess.setTextAlign(Paint.Align.CENTER);
    }

    public final Calendar cDate;
    public final String sHoliday;
    /**
     * 低位为 FLAG_* 标志；SHIFT_CHECK_STATE 起 4bit 为选中状态，SHIFT_EDGE_TEXT 起 4bit 为边缘文案下标
     */
    public int flag;
    /**
     * Shown on the lower line only when no edge or multi-departure label applies; null leaves that
     * line empty.
     */
    public String price;
    /**
     * Used both for drawing and for hit testing; normally produced by getDayRegion.
     */
    public final RectF region;

    /**
     * Leaves flag at 0: no flags set, check state NORMAL, edge-text row 0.
     */
    public Day(RectF region, Calendar cDate, String sHoliday)
    {
        this.region = region;
        this.cDate = cDate;
        this.sHoliday = sHoliday;
    }

    /**
     * Like the three-argument constructor, but also packs the given check state, which must be 0
     * to 15.
     */
    public Day(RectF region, Calendar cDate, String sHoliday, int checkState)
    {
        this.region = region;
        this.cDate = cDate;
        this.sHoliday = sHoliday;
        setCheckState(checkState);
    }

    /**
     * Unpadded day of month, e.g. "5", not "05".
     */
    public String dayOfmonth()
    {
        return String.valueOf(cDate.get(Calendar.DATE));
    }


    /**
     * Draws two horizontally centred lines: the upper baseline sits at height/2.16 and the lower
     * at height/1.12; for a region 140 units high these fall about 65 and 125 units down.
     */
    public void draw(Canvas canvas)
    {
        Paint paint;
        String text;

        float y = region.top + region.height() / 2.16f;
        int checkState = getCheckState();

        switch (checkState)
        {
            case Day.CHECK_STATE_NORMAL:
            {
                // Past takes priority over weekend, so a past Saturday is gray, not red.
                if (isExistFlag(Day.FLAG_PAST))
                {
                    paint = pUpperTextGray;
                }
                else if (isExistFlag(Day.FLAG_WEEKEND))
                {
                    paint = pUpperTextRed;
                }
                else
                {
                    paint = pUpperTextBlack;
                }
                
                // Each branch sets the text size because the chosen paint is a shared static that
                // another cell may have left at 26 or 32.
                if (isExistFlag(Day.FLAG_TODAY))
                {
                    paint.setTextSize(BitmapHelper.iPXToPXF(26));
                    text = "今天";
                }
                else if (CheckUtils.isExist(sHoliday))
                {
                    text = sHoliday;
                    paint.setTextSize(BitmapHelper.iPXToPXF(26));
                }
                else
                {
                    text = dayOfmonth();
                    paint.setTextSize(BitmapHelper.iPXToPXF(32));
                }

                // Rest wins if both badge flags are set. The badge is a 25-unit square in the
                // top-left corner, with its white character centred 12.5 units across and its
                // baseline 23.5 units down.
                if (isExistFlag(Day.FLAG_RECESS))
                {
                    canvas.drawRect(region.left, region.top, region.left + BitmapHelper
                                    .iPXToPXF(25),
                            region.top + BitmapHelper.iPXToPX(25f), pUpperTextJasper);
                    canvas.drawText("休", region.left + BitmapHelper.iPXToPXF(12.5f), region.top
                            + BitmapHelper
                            .iPXToPXF(23.5f), pTextRecess);
                }
                else if (isExistFlag(Day.FLAG_WORK))
                {
                    canvas.drawRect(region.left, region.top, region.left + BitmapHelper
                                    .iPXToPXF(25),
                            region.top + BitmapHelper.iPXToPXF(25), pUpperTextGray);
                    canvas.drawText("班", region.left + BitmapHelper.iPXToPXF(12.5f), region.top
                            + BitmapHelper
                            .iPXToPXF(23.5f), pTextRecess);
                }
                break;
            }
            // Days inside a confirmed range get bold accent text with no circle; the PRE variant
            // below uses regular weight.
            case Day.CHECK_STATE_MIDDLE:
            {
                paint = pUpperTextJasperBold;
                text = dayOfmonth();
                break;
            }
            case Day.CHECK_STATE_MIDDLE_PRE:
            {
                paint = pUpperTextJasper;
                text = dayOfmonth();
                break;
            }
            // PRE states and START_AND_END get an outlined circle centred half a glyph height
            // above the baseline, so it surrounds the digits.
            case Day.CHECK_STATE_START_PRE:
            case Day.CHECK_STATE_END_PRE:
            case Day.CHECK_STATE_START_AND_END:
            {
                canvas.drawCircle(region.centerX(), y - rUpperTextBounds.height() / 2f,
                        Day.CIRCLE_RADIUS, pUpperCircleHollow);
                paint = pUpperTextJasper;
                text = dayOfmonth();
                break;
            }
            // Confirmed endpoints, single picks and multi-departure states 9 to 13 get a filled
            // circle with white digits.
            case Day.CHECK_STATE_START:
            case Day.CHECK_STATE_END:
            case Day.CHECK_STATE_SINGLE:
            case Day.CHECK_STATE_MUTI:
            case 10:
            case 11:
            case 12:
            case 13:
            {
                canvas.drawCircle(region.centerX(), y - rUpperTextBounds.height() / 2f,
                        Day.CIRCLE_RADIUS, pUpperCircle);
                paint = pUpperTextWhite;
                text = dayOfmonth();
                break;
            }
            default:
            {
                paint = null;
                text = null;
                break;
            }
        }

        canvas.drawText(text, region.centerX(), y, paint);

        // Lower line: edge labels for endpoints, numbered labels for multi-departure states,
        // otherwise the price.
        y = region.top + region.height() / 1.12f;
        Paint pLowerText = null;

        switch (getCheckState())
        {
            case Day.CHECK_STATE_START_PRE:
            {
                // Labels shorter than three characters use the 28-unit paint; longer ones use the
                // smaller 24-unit paint.
                text = getEdgeText()[0];
                pLowerText = text.length() < 3 ? pLowerTextState : pLowerTextStateSmall;
                break;
            }
            case Day.CHECK_STATE_START:
            {
                text = getEdgeText()[0];
                pLowerText = text.length() < 3 ? pLowerTextState : pLowerTextStateSmall;
                break;
            }
            case Day.CHECK_STATE_END_PRE:
            {
                text = getEdgeText()[1];
                pLowerText = text.length() < 3 ? pLowerTextState : pLowerTextStateSmall;
                break;
            }
            case Day.CHECK_STATE_END:
            {
                text = getEdgeText()[1];
                pLowerText = text.length() < 3 ? pLowerTextState : pLowerTextStateSmall;
                break;
            }
            case Day.CHECK_STATE_START_AND_END:
            {
                // Third entry of the current edge row, always drawn with the larger paint.
                text = getEdgeText()[2];
                pLowerText = pLowerTextState;
                break;
            }
            case Day.CHECK_STATE_MUTI:
            case 10:
            case 11:
            case 12:
            case 13:
            {
                // For example, state 11 gives index 11 - 9 = 2, the third label.
                text = MUTI_TEXT[getCheckState() - CHECK_STATE_MUTI];
                pLowerText = pLowerTextState;
                break;
            }
            default:
            {
                if (price != null)
                {
                    text = price;
                    // Red when the lowest-price flag is set, gray otherwise.
                    pLowerText = isExistFlag(Day.FLAG_LOWEST_PRICE) ? pLowerTextPriceRed :
                            pLowerTextPriceGray;
                }
                else
                {
                    text = null;
                }
                break;
            }
        }

        if (text != null)
        {
            canvas.drawText(text, region.centerX(), y, pLowerText);
        }
    }

    /**
     * Accepts only points at least one pixel inside every edge. For left 0 and right 154, x
     * matches from 1 up to but not including 153, so a touch on a border shared by two cells hits
     * neither.
     */
    public boolean isTouched(float x, float y)
    {
        return x >= region.left - -1 && y >= region.top - -1 && x < region.right + -1
                && y < region.bottom + -1;
    }

    public void addFlag(int flagBit)
    {
        // Sets every bit of the mask; the packed fields stay intact as long as the mask stays
        // within bits 0 to 9.
        flag |= flagBit;
    }

    public void deleteFlag(int flagBit)
    {
        flag &= ~flagBit;
    }

    public boolean isExistFlag(int flagBit)
    {
        // True when any bit of the given mask is set, not necessarily all of them.
        return (flag & flagBit) != 0;
    }

    /** 每个属性占用位的掩码 */
    private int getBitsPerAttr()
    {
        return (1 << BITS_COUNT_PER_ATTR) - 1;
    }

    public void setCheckState(int checkStatePos)
    {
        // Clearing bits 10 to 13 before OR-ing makes repeated calls replace the state. The value
        // itself is not masked, so anything above 15 would spill into the edge-text bits.
        flag &= ~(getBitsPerAttr() << SHIFT_CHECK_STATE);
        flag |= checkStatePos << SHIFT_CHECK_STATE;
    }

    public int getCheckState()
    {
        // Shift binds tighter than &, so this reads (flag >> 10) & 15.
        return (flag >> SHIFT_CHECK_STATE & getBitsPerAttr());
    }

    public void setEdgeText(int textPos)
    {
        // Same clear-then-set as setCheckState, but on bits 14 to 17. draw indexes EDGE_TEXTS with
        // this value, so it must be 0 to 3.
        flag &= ~(getBitsPerAttr() << SHIFT_EDGE_TEXT);
        flag |= textPos << SHIFT_EDGE_TEXT;
    }

    public String[] getEdgeText()
    {
        return EDGE_TEXTS[flag >> SHIFT_EDGE_TEXT & getBitsPerAttr()];
    }

    public static RectF getDayRegion(int i, float baseY)
    {
        // Column i is 1-based: i = 1 spans 0 to DAY_WIDTH and i = 7 ends at the screen width. The
        // cell is DAY_HEIGHT tall, starting at baseY.
        return new RectF((i - 1) * DAY_WIDTH, baseY, i * DAY_WIDTH, baseY + DAY_HEIGHT);
    }

}
