/*
 * Drives EditActivity under Robolectric. Each test opens it with a PdfName extra and acts through
 * the current page's views, toolbar menu ids and dialog buttons. The helpers idle the main looper
 * after each step so posted work runs. Tests then assert on views, text spans, Preference values,
 * files in the PdfCreator folder, and the written PDF read back with iText. The helpers share the
 * activity field. page() and text() always follow the flipper's displayed page, so after a page is
 * added they refer to the new one.
 */
package com.talritro.pdfcreator.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.talritro.pdfcreator.R;
import com.talritro.pdfcreator.globalconstant.Constant;
import com.talritro.pdfcreator.globalconstant.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Folder the activity is expected to save into; tests delete, create and prefill it to steer
     * saving.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "PdfCreator");
    private EditActivity activity;

    @Test
    public void opensWithNameFolderOnePageAndMenu() {
        open();
        assertEquals("Report", activity.pdfTitle.getText().toString());
        assertTrue(folder.isDirectory());
        assertEquals(1, activity.viewFlipper.getChildCount());
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutAction).getVisibility());
        assertTrue(activity.mAddPage.isVisible());
        assertFalse(activity.mRemovePage.isVisible());
        assertFalse(activity.mDone.isVisible());
    }

    @Test
    public void stylesSwitchForTypedTextAndRestyleSelection() {
        open();
        EditText text = text();
        click(R.id.imgBold);
        type("ab");
        assertTrue(hasStyle(0, 2, Typeface.BOLD));
        click(R.id.imgBold);
        click(R.id.imgItalic);
        click(R.id.imgUnderline);
        click(R.id.imgStrikeThrough);
        type("cd");
        assertFalse(hasStyle(2, 4, Typeface.BOLD));
        assertTrue(hasStyle(2, 4, Typeface.ITALIC));
        assertTrue(has(2, 4, UnderlineSpan.class));
        assertTrue(has(2, 4, StrikethroughSpan.class));
        click(R.id.imgBold);
        type("ef");
        assertTrue(hasStyle(4, 6, Typeface.BOLD_ITALIC));

        // With a selection, a style button restyles only that range and leaves the text and the
        // later BOLD_ITALIC span alone.
        text.setSelection(0, 2);
        click(R.id.imgUnderline);
        assertEquals("abcdef", text.getText().toString());
        assertTrue(has(0, 2, UnderlineSpan.class));
        assertTrue(hasStyle(4, 6, Typeface.BOLD_ITALIC));
    }

    @Test
    public void textSizeDialogChecksRangeAndSizesTypedText() {
        open();
        click(R.id.imgTextSize);
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new Preference(activity).getBoolean("isFirstTime"));

        page().findViewById(R.id.imgTextSize).performLongClick();
        idle();
        assertNumberDialog(R.id.layoutTextSize, R.id.etTextSize, R.string.text_size_alert, R.string.text_size_alert_two, "24");
        // The chosen size is shown in the page's size label.
        assertEquals("24", ((TextView) page().findViewById(R.id.fontSizeTextView)).getText().toString());
        type("x");
        // The first character typed carries the chosen size as a 24 AbsoluteSizeSpan.
        assertEquals(24, text().getText().getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void textAndBackgroundColoursArePickedAndSwitched() {
        open();
        click(R.id.imgTextColor);
        press(AlertDialog.BUTTON_POSITIVE);
        page().findViewById(R.id.imgTextColor).performLongClick();
        // Index 0 of 12 is angle 0, the wheel's right edge, which this test expects to be red.
        pickColour(0, 12);
        press(AlertDialog.BUTTON_POSITIVE);
        type("a");
        assertEquals(Color.RED, text().getText().getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // A second tap turns text colour off, so "b" carries no colour span.
        click(R.id.imgTextColor);
        type("b");
        assertFalse(has(1, 2, ForegroundColorSpan.class));

        page().findViewById(R.id.imgBgColor).performLongClick();
        // Index 4 of 12 is 120 degrees round the wheel, which is expected to be green.
        pickColour(4, 12);
        press(AlertDialog.BUTTON_POSITIVE);
        type("c");
        assertEquals(Color.GREEN, text().getText().getSpans(2, 3, BackgroundColorSpan.class)[0].getBackgroundColor());
        page().findViewById(R.id.imgBgColor).performLongClick();
        idle();
        // Negative in the background dialog clears the colour, so "d" gets no background span.
        press(AlertDialog.BUTTON_NEGATIVE);
        type("d");
        assertFalse(has(3, 4, BackgroundColorSpan.class));
    }

    @Test
    public void undoAndRedoStepThroughEdits() {
        open();
        type("Hello");
        type(" world");
        click(R.id.imgUndo);
        assertEquals("Hello", text().getText().toString());
        click(R.id.imgUndo);
        assertEquals("", text().getText().toString());
        click(R.id.imgRedo);
        assertEquals("Hello", text().getText().toString());
        // A fresh edit drops the undone " world", so the following redo changes nothing.
        type("!");
        click(R.id.imgRedo);
        assertEquals("Hello!", text().getText().toString());
    }

    @Test
    public void marginDialogChecksRangeAndPadsEveryPage() {
        open();
        menu(R.id.action_add_page);
        menu(R.id.action_margin);
        assertEquals("20", ((EditText) dialog().findViewById(R.id.etMargin)).getText().toString());
        assertNumberDialog(R.id.layoutMargin, R.id.etMargin, R.string.margin_alert, R.string.margin_alert_two, "30");
        assertEquals(30, new Preference(activity).getInteger("margin").intValue());
        menu(R.id.action_add_page);
        for (int i = 0; i < 3; i++) {
            assertEquals(30, activity.viewFlipper.getChildAt(i).findViewById(R.id.etPdfText).getPaddingTop());
        }
        open();
        assertEquals(30, text().getPaddingTop());
    }

    @Test
    public void pagesAreAddedTurnedSwipedAndRemoved() {
        open();
        menu(R.id.action_add_page);
        assertEquals(2, activity.viewFlipper.getChildCount());
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertTrue(activity.mRemovePage.isVisible());
        click(R.id.imgBold);
        type("b");
        assertTrue(hasStyle(0, 1, Typeface.BOLD));

        // The prev and next buttons hide at the first and last page.
        activity.prevButton.performClick();
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertEquals(View.INVISIBLE, activity.prevButton.getVisibility());
        activity.nextButton.performClick();
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals(View.INVISIBLE, activity.nextButton.getVisibility());
        // A swipe from x 20 to 300 goes back a page, and one from 300 to 20 goes forward.
        swipe(20, 300);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        swipe(300, 20);
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        // Removing asks first. With a single page left, remove page hides, and a second confirmed
        // removal keeps the count at 1.
        menu(R.id.action_remove_page);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.viewFlipper.getChildCount());
        assertFalse(activity.mRemovePage.isVisible());
        menu(R.id.action_remove_page);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.viewFlipper.getChildCount());
    }

    @Test
    public void richTextHidesBarsAndShowsThemAfterAsking() {
        open();
        menu(R.id.action_add_page);
        menu(R.id.action_rich_text);
        assertFalse(activity.mRichText.isChecked());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, activity.viewFlipper.getChildAt(i).findViewById(R.id.layoutAction).getVisibility());
        }
        menu(R.id.action_rich_text);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.mRichText.isChecked());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, activity.viewFlipper.getChildAt(i).findViewById(R.id.layoutAction).getVisibility());
        }
    }

    @Test
    public void previewIsReadOnlyTapTogglesToolbarAndIsCounted() {
        open();
        menu(R.id.action_preview_pdf);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new Preference(activity).getBoolean("isPreviewFirstTime"));
        assertFalse(text().isEnabled());
        assertEquals(View.GONE, page().findViewById(R.id.layoutAction).getVisibility());
        assertEquals(View.VISIBLE, activity.imgCreate.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());

        tap(text());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        // The second tap hides the toolbar only after a delay, so the looper is advanced 300 ms;
        // the toolbar ends INVISIBLE, not GONE.
        tap(text());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, activity.toolbar.getVisibility());
        AlertDialog before = dialog();
        // Back in preview brings the toolbar back and opens no new dialog, so the latest dialog
        // stays the same.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(before, dialog());

        // The edit button leaves preview and restores editing.
        activity.imgEdit.performClick();
        assertTrue(text().isEnabled());
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutAction).getVisibility());
        assertEquals(View.GONE, activity.imgCreate.getVisibility());

        // "adCnt" is 1 after the first preview. With AdClickCnt 3 the loop expects 2, then 3, then
        // 3 again: the count stops at AdClickCnt.
        for (int count = 2; count <= Constant.AdClickCnt + 1; count++) {
            menu(R.id.action_preview_pdf);
            activity.imgEdit.performClick();
            assertEquals(Math.min(count, Constant.AdClickCnt), new Preference(activity).getInteger("adCnt").intValue());
        }
    }

    @Test
    public void backAndCloseAskFirst() {
        open();
        activity.onBackPressed();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(R.id.action_close);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(R.id.action_close);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        open();
        // The neutral choice on back finishes without writing Report.pdf.
        activity.onBackPressed();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertFalse(new File(folder, "Report.pdf").exists());
    }

    @Test
    public void helpShowsTheHelpText() {
        open();
        menu(R.id.action_help);
        // The help item starts an activity, whose intent is then used to build HelpActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The first TextView found depth-first in the content view is the one checked.
        TextView shown = find(help.findViewById(android.R.id.content), TextView.class);
        assertEquals(help.getString(R.string.help_text), shown.getText().toString());
    }

    @Test
    public void createsPdfFromPreviewOnePagePerEditorPage() throws Exception {
        open();
        type("Hello");
        folder.delete();
        activity.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(awaitFinish());
        assertEquals(activity.getString(R.string.pdf_not_created), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // With the folder back, a two-page document saved from preview gives two PDF pages, each
        // with black text pixels. It also leaves no myScreenshot.jpg in the folder and sets
        // RESULT_OK.
        folder.mkdirs();
        menu(R.id.action_add_page);
        type("World");
        menu(R.id.action_preview_pdf);
        press(AlertDialog.BUTTON_POSITIVE);
        activity.imgCreate.performClick();
        assertTrue(awaitFinish());

        View layout = page().findViewById(R.id.layoutEt);
        List<Bitmap> pages = pdfPages(new File(folder, "Report.pdf"), 2, layout.getWidth());
        for (Bitmap image : pages) {
            assertTrue(hasPixel(image, Color.BLACK));
        }
        assertFalse(new File(folder, "myScreenshot.jpg").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backThenSaveNumbersTakenNames() throws Exception {
        folder.mkdirs();
        new File(folder, "Report.pdf").createNewFile();
        new File(folder, "Report(1).pdf").createNewFile();
        new File(folder, "Notes(a.pdf").createNewFile();
        String[] names = {"Report", "Notes(a"};
        String[] saved = {"Report(2).pdf", "Notes(a(1).pdf"};
        for (int i = 0; i < 2; i++) {
            open(names[i]);
            type("Saved");
            activity.onBackPressed();
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(awaitFinish());
            View layout = page().findViewById(R.id.layoutEt);
            pdfPages(new File(folder, saved[i]), 1, layout.getWidth());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void imageIsPlacedDraggedKeptInPdfOrRemoved() throws Exception {
        open();
        addImage(true);
        assertTrue(activity.mDone.isVisible());
        assertTrue(activity.mRemoveImage.isVisible());
        assertFalse(activity.mAddPage.isVisible());
        assertFalse(activity.swipeEnabled);
        View layout = page().findViewById(R.id.layoutEt);
        int x = layout.getWidth() / 2, y = layout.getHeight() / 2;
        // The 60x40 image fits the layout unscaled and is centred, so the centre pixel is blue.
        assertTrue(hasPixel(capture(layout, x, y), Color.BLUE));
        drag(page().findViewById(R.id.sticker_view), x, y, x, y + 100);
        assertFalse(hasPixel(capture(layout, x, y - 40), Color.BLUE));
        // After a 100-pixel drag down, the image spans about y + 80 to y + 120.
        assertTrue(hasPixel(capture(layout, x, y + 100), Color.BLUE));

        // Removing the image asks first, clears it from the page and re-enables swiping.
        menu(R.id.action_remove_image);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(hasPixel(capture(layout, x, y + 100), Color.BLUE));
        assertTrue(activity.swipeEnabled);

        // The second placement skips the intro dialog. done then leaves image mode, and the image
        // appears in the created PDF's page.
        addImage(false);
        menu(R.id.action_done);
        assertFalse(activity.mDone.isVisible());
        assertTrue(activity.mAddPage.isVisible());
        menu(R.id.action_preview_pdf);
        press(AlertDialog.BUTTON_POSITIVE);
        activity.imgCreate.performClick();
        assertTrue(awaitFinish());
        Bitmap pdfPage = pdfPages(new File(folder, "Report.pdf"), 1, layout.getWidth()).get(0);
        assertTrue(hasPixel(pdfPage, Color.BLUE));
    }

    // Helpers

    private void open() {
        // Default name used by most tests.
        open("Report");
    }

    private void open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("PdfName", name);
        // setup() runs the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page() {
        return activity.viewFlipper.getCurrentView();
    }

    private EditText text() {
        return page().findViewById(R.id.etPdfText);
    }

    /**
     * Clicks a view on the page currently shown, then runs whatever that posted.
     */
    private void click(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /**
     * Runs the menu action directly by id, whether or not its item is shown.
     */
    private void menu(int id) {
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The newest dialog shown anywhere in the test.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /* Types at the cursor, as the keyboard does. */
    private void type(String typed) {
        EditText text = text();
        // Inserts at the selection end, so it follows the cursor and fires the text watchers as
        // one change.
        text.getText().insert(text.getSelectionEnd(), typed);
    }

    /* The spans of the type that cover start to end of the page's text. */
    private <T> List<T> covering(int start, int end, Class<T> type) {
        // getSpans also returns spans that merely overlap, so only those reaching from at or
        // before start to at or after end are kept. For example, a 0-2 span covers (0, 2) but not
        // (2, 4).
        Editable editable = text().getText();
        List<T> spans = new ArrayList<T>();
        for (T span : editable.getSpans(start, end, type)) {
            if (editable.getSpanStart(span) <= start && editable.getSpanEnd(span) >= end) {
                spans.add(span);
            }
        }
        return spans;
    }

    private boolean has(int start, int end, Class<?> type) {
        return !covering(start, end, type).isEmpty();
    }

    /**
     * Matches the exact style value, so BOLD does not match a BOLD_ITALIC span.
     */
    private boolean hasStyle(int start, int end, int style) {
        for (StyleSpan span : covering(start, end, StyleSpan.class)) {
            if (span.getStyle() == style) {
                return true;
            }
        }
        return false;
    }

    /* Empty, 5, 501 and "." are refused with the dialog still open; the good value closes it. */
    private void assertNumberDialog(int layoutId, int fieldId, int emptyError, int rangeError, String good) {
        AlertDialog dialog = dialog();
        TextInputLayout layout = dialog.findViewById(layoutId);
        EditText field = dialog.findViewById(fieldId);
        // "." is expected to give the range message, not the empty one; only "" gives the empty
        // one.
        String[] values = {"", "5", "501", "."};
        for (String value : values) {
            field.setText(value);
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(dialog.isShowing());
            // The error is read from the TextInputLayout while the dialog stays open.
            assertEquals(activity.getString(value.isEmpty() ? emptyError : rangeError), layout.getError().toString());
        }
        field.setText(good);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    /* Touches colour `index` of the wheel of `density` in the picker dialog shown. */
    private static void pickColour(int index, int density) {
        idle();
        ColorPickerView picker = find(dialog().getWindow().getDecorView(), ColorPickerView.class);
        // The touch lands three quarters of the way out from the wheel's centre.
        float r = Math.min(picker.getWidth(), picker.getHeight()) / 2f * 0.75f;
        // Example: index 0 of 12 is angle 0, the point (centre x + r, centre y); index 3 is a
        // quarter turn, below the centre because screen y grows downward.
        double angle = 2 * Math.PI * index / density;
        float x = picker.getWidth() / 2f + (float) Math.cos(angle) * r, y = picker.getHeight() / 2f + (float) Math.sin(angle) * r;
        // Only an ACTION_UP is sent, at the computed point.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Pre-order depth-first search returning the first view of the type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* A fling across the screen, from fromX to toX, through the activity. */
    private void swipe(float fromX, float toX) {
        // Three events 20 ms apart at y 200, with a move halfway; they go through the activity so
        // its gesture handling sees them.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    /* A tap on the middle of a view, through the activity. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which the activity's dispatchTouchEvent
        // expects.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Events go straight to the view, so the coordinates are in the view's own space.
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /* Add Image, the picker answering with a 60x40 blue image under a content URI. */
    private void addImage(boolean firstTime) {
        menu(R.id.action_add_image);
        if (firstTime) {
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // Exactly one activity is started for result: a GET_CONTENT for images.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI differs between calls, so the second registration does not reuse the first
        // stream.
        Uri uri = Uri.parse("content://media/picked/" + firstTime);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked image as the picker's result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /* The 20x20 square around (x, y) of the view, as a PDF page captures it. */
    private static Bitmap capture(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Crops a 20x20 square centred on (x, y); the square must lie inside the view, or
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, x - 10, y - 10, 20, 20);
    }

    /**
     * Needs an exact ARGB match, so blended edge pixels do not count.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /* The PDF task runs in the background; its end finishes the activity, or shows why not. */
    private boolean awaitFinish() throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        // Polls at most 300 times 50 ms, 15 s in all, idling each time so the task's posted result
        // runs. It stops early on finishing or on a new toast.
        for (int i = 0; i < 300 && !activity.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            idle();
        }
        return activity.isFinishing();
    }

    /* Checks the PDF's pages: each an image of the given width at (0, 0), 30 units inside the page. */
    private static List<Bitmap> pdfPages(File pdf, int count, final int width) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(count, reader.getNumberOfPages());
        final List<Bitmap> images = new ArrayList<Bitmap>();
        for (int i = 1; i <= count; i++) {
            final Rectangle size = reader.getPageSize(i);
            // The page box starts at (-30, -30), so the margin lies outside the image, which is
            // drawn at the origin.
            assertEquals(-30f, size.getLeft(), 0.01f);
            assertEquals(-30f, size.getBottom(), 0.01f);
            new PdfReaderContentParser(reader).processContent(i, new RenderListener() {
                @Override
                public void renderImage(ImageRenderInfo info) {
                    try {
                        byte[] bytes = info.getImage().getImageAsBytes();
                        images.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    assertEquals(0f, info.getStartPoint().get(0), 0.01f);
                    assertEquals(0f, info.getStartPoint().get(1), 0.01f);
                    // I11 of the image matrix is the drawn width, which must equal the layout's
                    // width.
                    assertEquals(width, info.getImageCTM().get(Matrix.I11), 0.01f);
                    // The right edge is the width plus 30. Example: width 480 gives a page from
                    // -30 to 510.
                    assertEquals(size.getRight(), info.getImageCTM().get(Matrix.I11) + 30f, 0.01f);
                    // The top likewise sits 30 above the image height held in I22.
                    assertEquals(size.getTop(), info.getImageCTM().get(Matrix.I22) + 30f, 0.01f);
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderText(TextRenderInfo info) {
                }

                @Override
                public void endTextBlock() {
                }
            });
        }
        reader.close();
        // The count is checked over all pages together, so exactly one image per page passes only
        // if none is missing or extra.
        assertEquals(count, images.size());
        return images;
    }
}
