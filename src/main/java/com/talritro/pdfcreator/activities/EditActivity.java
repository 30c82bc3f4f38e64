/*
 * Lets the user build a document of several pages, each an editable rich-text field with images
 * laid over it as stickers, and then export it. Export renders every page to a bitmap and writes
 * the bitmaps as one PDF in the app's folder on external storage. The pages are children of a
 * ViewFlipper. clickEvents wires each page's formatting bar, and the menu, the arrow buttons and
 * the swipe detector add, remove and move between pages. The screen has three modes: editing;
 * image placement, where swipeEnabled is false and only Done and Remove image are offered; and
 * preview, where isPreview is true and the fields are disabled. Each switch between modes resets
 * the menu items and arrows by hand. Shared preferences keep the margin, one-time hint flags and
 * an ad counter between runs, and PdfCreateTask, started after an interstitial closes or at once
 * when none is ready, writes the PDF and closes the screen with RESULT_OK.
 */
package com.talritro.pdfcreator.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.talritro.pdfcreator.R;
import com.talritro.pdfcreator.globalconstant.CDialog;
import com.talritro.pdfcreator.globalconstant.Constant;
import com.talritro.pdfcreator.globalconstant.CustomAlertDialog;
import com.talritro.pdfcreator.globalconstant.MyScrollView;
import com.talritro.pdfcreator.globalconstant.Preference;
import com.talritro.pdfcreator.globalconstant.UndoRedo;
import com.talritro.pdfcreator.stickerview.DrawableSticker;
import com.talritro.pdfcreator.stickerview.StickerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Handles clicks on the page arrows and on the preview-mode edit and create buttons through
 * onClick below; every other control gets its own anonymous listener.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds one child per page, each inflated from fragment_pdf. Child order is the page order of
     * the exported PDF, and the displayed child is the page that image and remove-page actions
     * work on.
     */
    public ViewFlipper viewFlipper;
    /**
     * Looked up in initialize alongside the other shared views.
     */
    RelativeLayout pdfRootView;
    /**
     * Custom title view inside the toolbar, which shows PdfName in place of the action bar's own
     * title.
     */
    public TextView pdfTitle;
    ImageView imgEdit, imgCreate;
    /**
     * Output folder for finished PDFs and for the temporary page image that PdfCreateTask writes
     * once per page; onCreate makes it when it is missing.
     */
    File pdfFolder;
    Toolbar toolbar;

    Preference mPreference;
    /**
     * Captured in onCreateOptionsMenu and null until the menu is built, so the mode switches that
     * show and hide them (preview, image placement, Done, Remove image) depend on the menu
     * existing first.
     */
    public MenuItem mMargin, mAddImage, mAddPage, mRemovePage, mPreview, mRotateLeft, mRotateRight, mRemoveImage, mDone, mRichText, mHelp, mClose;
    /**
     * Error holders of the margin and text size dialogs, reassigned each time one of those dialogs
     * is opened.
     */
    TextInputLayout layoutMargin, layoutTextSize;
    /**
     * The most recently inflated page; reassigned whenever a page is added.
     */
    public View view;

    /**
     * False while an image is being placed, which makes onFling leave pages alone; Done and Remove
     * image set it back to true.
     */
    public boolean swipeEnabled = true;
    public ArrayList<String> fragmentList;
    /**
     * Receives every touch in dispatchTouchEvent, so a page swipe is seen before any child view
     * can consume it.
     */
    public GestureDetector gestureDetector;
    Intent intent;
    /**
     * Screen size in raw pixels from the system resources, read in initialize.
     */
    int screenWidth, screenHeight;
    float screenDensity;
    public Button nextButton;
    public Button prevButton;

    /**
     * Taken from the launching intent's "PdfName" extra. It is shown as the toolbar title and
     * passed to createFile as the base of the output file name.
     */
    String PdfName;

    /*Text size shared by all pages*/
    double textSize = 10.0;

    /*Interstitial ad*/
    private InterstitialAd iad;

    /**
     * Sets the layout, starts loading the interstitial so it may be ready by the time the user
     * previews or creates, then fills the toolbar title, makes sure the output folder exists and
     * builds the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        /*Load interstitial ad*/
        iad = new InterstitialAd(this);
        // The ad unit id comes from string resources; loading runs in the background and is
        // checked later with isLoaded.
        iad.setAdUnitId(getString(R.string.ad_full));
        iad.loadAd(new AdRequest.Builder().build());

        toolbar = findViewById(R.id.toolbar);
        pdfTitle = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        // Read before the action bar check so the same value later names the output file.
        PdfName = getIntent().getStringExtra("PdfName");

        // The toolbar's own title text is switched off so only the custom pdfTitle view shows.
        if (ab != null) {
            pdfTitle.setText(PdfName);
            ab.setDisplayShowTitleEnabled(false);
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pdfFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        } else {
            pdfFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        }
        // Made once here so that createFile and saveBitmap can write into it.
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs();
        }
        // Must come after setContentView, because initialize looks up views by id.
        initialize();
    }

    /**
     * Sets the stored defaults, looks up the shared views and creates the first page. It then
     * wires that page's formatting bar and the activity-level click handlers.
     */
    private void initialize() {
        mPreference = new Preference(EditActivity.this);

        // The first run stores a default margin of 20 pixels. The flag stops later runs from
        // overwriting a margin the user has since changed.
        if (!mPreference.getBoolean("isMarginFirst")) {

            mPreference.setInteger("margin", 20);
            mPreference.setBoolean("isMarginFirst", true);
        }

        // The listener only acts on flings; dispatchTouchEvent hands it every touch on the screen.
        gestureDetector = new GestureDetector(new SwipeGestureDetector(this));

        // Density is from the activity's resources, while width and height come from the system
        // resources, so they are the whole display in raw pixels.
        screenDensity = getResources().getDisplayMetrics().density;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        viewFlipper = findViewById(R.id.viewFlipper);
        pdfRootView = findViewById(R.id.pdfRootView);
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        imgEdit = findViewById(R.id.imgEdit);
        imgCreate = findViewById(R.id.imgCreate);

        fragmentList = new ArrayList<String>();

        // Inflated with no parent; the flipper supplies layout params when it is added, and it
        // becomes page 0.
        view = LayoutInflater.from(EditActivity.this).inflate(R.layout.fragment_pdf, null);
        viewFlipper.addView(view);

        // Must follow addView, since clickEvents looks the page up by its flipper index, which is
        // 0 here.
        clickEvents(viewFlipper.getDisplayedChild());

        nextButton.setOnClickListener(EditActivity.this);
        prevButton.setOnClickListener(EditActivity.this);
        imgEdit.setOnClickListener(this);
        imgCreate.setOnClickListener(this);

    }

    /**
     * Wires the formatting bar of the page at position to that page's own text field. Each toggle
     * keeps its state in its view tag, 0 for off and 1 for on, and shows it by tint. The text
     * watcher at the end reads those tags and styles each stretch of newly typed text. All state
     * lives in final locals captured by the listeners, so every page has its own toggles, undo
     * history and chosen colors, while textSize is shared through the field.
     */
    private void clickEvents(int position) {

        final View view = viewFlipper.getChildAt(position);

        final EditText etPdfText = view.findViewById(R.id.etPdfText);

        // One undo history per page, bound to this page's text field only.
        final UndoRedo undoRedo = new UndoRedo(etPdfText);

        // The saved margin pads each page's text field from the start.
        int margin = mPreference.getInteger("margin");
        // setPadding takes pixels, so the default margin of 20 is 20 px whatever the screen
        // density.
        etPdfText.setPadding(margin, margin, margin, margin);

        final ImageView imgBold = view.findViewById(R.id.imgBold);
        final ImageView imgItalic = view.findViewById(R.id.imgItalic);
        final ImageView imgUnderline = view.findViewById(R.id.imgUnderline);
        final ImageView imgStrikeThrough = view.findViewById(R.id.imgStrikeThrough);

        final ImageView imgTextColor = view.findViewById(R.id.imgTextColor);
        final ImageView imgBgColor = view.findViewById(R.id.imgBgColor);

        // Strips under the color buttons that show the chosen text and background colors as a
        // tint.
        final ImageView colorBarText = view.findViewById(R.id.colorBarText);
        final ImageView colorBarBg = view.findViewById(R.id.colorBarBg);

        // Their backgrounds store the picked text and background colors. The pickers and the
        // watcher read them back by casting to ColorDrawable, so the layout must give them plain
        // color backgrounds.
        final ImageView colorBarExtra1 = view.findViewById(R.id.colorBarExtra1);
        final ImageView colorBarExtra2 = view.findViewById(R.id.colorBarExtra2);

        final ImageView imgTextSize = view.findViewById(R.id.imgTextSize);
        // Shows the current text size rounded to a whole number; only this page's label is changed
        // when the size changes.
        final TextView fontSizeTextView = view.findViewById(R.id.fontSizeTextView);

        final ImageView imgUndo = view.findViewById(R.id.imgUndo);
        final ImageView imgRedo = view.findViewById(R.id.imgRedo);

        // The preview tap: the sticker view lies over the text field, which is disabled in preview
        // and takes the touch before its parents, so the sticker view hears of it first.
        view.findViewById(R.id.sticker_view).setOnTouchListener(new SwipeGestureDetector(this));

        /*Text Formatting*/
        imgBold.setTag(0);
        // Every toggle starts off. The watcher applies a style only while its tag is 1.
        imgItalic.setTag(0);
        imgUnderline.setTag(0);
        imgStrikeThrough.setTag(0);
        imgTextColor.setTag(0);
        imgBgColor.setTag(0);
        imgTextSize.setTag(0);

        // White tint means off and the colorSelector color means on, throughout this method.
        imgBold.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        imgItalic.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        imgUnderline.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        imgStrikeThrough.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        // The text color strip is tinted black until a color is picked.
        colorBarText.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);

        // Flips the bold toggle, which styles text typed from now on. When a range is selected,
        // that range is also made bold at once.
        imgBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The instanceof test guards the unboxing; any tag other than Integer 0 is treated
                // as on and switched off.
                if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 0) {

                    imgBold.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgBold.setTag(1);
                } else {
                    imgBold.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgBold.setTag(0);

                }

                // Only a real range counts; a bare cursor skips the immediate styling.
                if (etPdfText.hasSelection()) {
                    // The length is taken before setText so the cursor can be put at the end
                    // afterwards.
                    String wholeText = etPdfText.getText().toString();
                    final int start = etPdfText.getSelectionStart();
                    final int end = etPdfText.getSelectionEnd();

                    // The builder is made from the field's text, so its existing spans are kept.
                    // The cursor is then moved to the end of the text.
                    SpannableStringBuilder sb = new SpannableStringBuilder(etPdfText.getText());
                    sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

                    // setText replaces the field's content, which also runs the text watcher added
                    // below.
                    etPdfText.setText(sb);
                    etPdfText.setSelection(wholeText.length());
                }
            }
        });
        // Same pattern as bold, adding an italic span to the selection.
        imgItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 0) {

                    imgItalic.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgItalic.setTag(1);
                } else {
                    imgItalic.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgItalic.setTag(0);

                }

                if (etPdfText.hasSelection()) {
                    String wholeText = etPdfText.getText().toString();
                    final int start = etPdfText.getSelectionStart();
                    final int end = etPdfText.getSelectionEnd();

                    SpannableStringBuilder sb = new SpannableStringBuilder(etPdfText.getText());
                    sb.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);

                    etPdfText.setText(sb);
                    etPdfText.setSelection(wholeText.length());
                }
            }
        });
        // Same pattern as bold, adding an underline span to the selection.
        imgUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 0) {

                    imgUnderline.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgUnderline.setTag(1);
                } else {
                    imgUnderline.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgUnderline.setTag(0);

                }

                if (etPdfText.hasSelection()) {
                    String wholeText = etPdfText.getText().toString();
                    final int start = etPdfText.getSelectionStart();
                    final int end = etPdfText.getSelectionEnd();

                    SpannableStringBuilder sb = new SpannableStringBuilder(etPdfText.getText());
                    sb.setSpan(new UnderlineSpan(), start, end, 0);

                    etPdfText.setText(sb);
                    etPdfText.setSelection(wholeText.length());
                }
            }
        });
        // Flips the strikethrough toggle only; strikethrough reaches text through the watcher as
        // it is typed.
        imgStrikeThrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 0) {

                    imgStrikeThrough.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgStrikeThrough.setTag(1);
                } else {
                    imgStrikeThrough.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgStrikeThrough.setTag(0);

                }
            }
        });

        // A one-element array so the anonymous watcher can write the change start in
        // beforeTextChanged and read it in afterTextChanged; a plain local captured by the inner
        // class would have to be effectively final.
        final int[] changeStart = new int[1];

        // Shows the long-press hint until its OK sets isFirstTime, then flips the text color
        // toggle. The color itself is chosen by long press and kept in colorBarExtra1.
        imgTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Until the hint's OK sets isFirstTime, the long-press pickers for text color,
                // background color and text size do nothing.
                if (!mPreference.getBoolean("isFirstTime")) {

                    final CustomAlertDialog dialog = new CustomAlertDialog(EditActivity.this);
                    dialog.setMessage(getString(R.string.long_click_hint));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mPreference.setBoolean("isFirstTime", true);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();

                }

                if (imgTextColor.getTag() instanceof Integer && (Integer) imgTextColor.getTag() == 0) {

                    imgTextColor.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgTextColor.setTag(1);
                } else {
                    imgTextColor.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgTextColor.setTag(0);

                }
            }
        });

        // Opens a color wheel seeded with the current text color. OK stores the pick in
        // colorBarExtra1 and tints the strip but leaves the toggle as it is, so a short tap is
        // still needed before typed text takes the color.
        imgTextColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Before the hint has been acknowledged nothing opens, yet true is still returned,
                // so the long press is consumed and no click follows it.
                if (mPreference.getBoolean("isFirstTime")) {

                    int initialColor;
                    // The cast needs the strip's background to be a ColorDrawable.
                    final ColorDrawable drawable = (ColorDrawable) colorBarExtra1.getBackground();
                    initialColor = drawable.getColor();
                    ColorPickerDialogBuilder
                            .with(EditActivity.this)
                            .setTitle(getString(R.string.select_color))
                            .initialColor(initialColor)
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    colorBarText.setColorFilter(selectedColor, android.graphics.PorterDuff.Mode.SRC_IN);
                                    colorBarExtra1.setBackgroundColor(selectedColor);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).build().show();
                }

                return true;
            }
        });

        // Same hint-then-toggle pattern as the text color button, for the background color kept in
        // colorBarExtra2.
        imgBgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!mPreference.getBoolean("isFirstTime")) {

                    final CustomAlertDialog dialog = new CustomAlertDialog(EditActivity.this);
                    dialog.setMessage(getString(R.string.long_click_hint));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mPreference.setBoolean("isFirstTime", true);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }


                if (imgBgColor.getTag() instanceof Integer && (Integer) imgBgColor.getTag() == 0) {

                    imgBgColor.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgBgColor.setTag(1);
                } else {
                    imgBgColor.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgBgColor.setTag(0);

                }
            }
        });

        // Picks a background color. Unlike the text color picker, OK here also turns the toggle on
        // and Cancel turns it off, so picking a color starts highlighting newly typed text
        // straight away.
        imgBgColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (mPreference.getBoolean("isFirstTime")) {

                    int initialColor;

                    final ColorDrawable drawable = (ColorDrawable) colorBarExtra2.getBackground();
                    initialColor = drawable.getColor();
                    ColorPickerDialogBuilder
                            .with(EditActivity.this)
                            .setTitle(getString(R.string.select_color))
                            .initialColor(initialColor)
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                // Picks while the wheel is open change nothing; only the positive
                                // button applies a color.
                                @Override
                                public void onColorSelected(int selectedColor) {


                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    imgBgColor.setTag(1);
                                    imgBgColor.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                                    colorBarBg.setColorFilter(selectedColor, android.graphics.PorterDuff.Mode.SRC_IN);
                                    colorBarExtra2.setBackgroundColor(selectedColor);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    imgBgColor.setTag(0);
                                    imgBgColor.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                                }
                            }).build().show();
                }

                return true;
            }
        });

        // Same hint-then-toggle pattern; while the toggle is on, new text gets the shared
        // textSize.
        imgTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!mPreference.getBoolean("isFirstTime")) {

                    final CustomAlertDialog dialog = new CustomAlertDialog(EditActivity.this);
                    dialog.setMessage(getString(R.string.long_click_hint));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mPreference.setBoolean("isFirstTime", true);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }


                if (imgTextSize.getTag() instanceof Integer && (Integer) imgTextSize.getTag() == 0) {

                    imgTextSize.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgTextSize.setTag(1);
                } else {
                    imgTextSize.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                    imgTextSize.setTag(0);

                }
            }
        });

        // Asks for a size in a dialog prefilled with the current size rounded, so 12.6 shows as
        // 13.
        imgTextSize.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (mPreference.getBoolean("isFirstTime")) {

                    final View viewTextSize = LayoutInflater.from(EditActivity.this).inflate(R.layout.layout_textsize_alert, null);
                    final CustomAlertDialog dialog = new CustomAlertDialog(EditActivity.this);
                    dialog.setView(viewTextSize);
                    dialog.setTitle(getString(R.string.text_size));
                    dialog.setCancelable(true);

                    // etTextSize and layoutTextSize are fields overwritten each time a dialog
                    // opens. The OK handler reads them back, so it always acts on the dialog
                    // opened last.
                    layoutTextSize = viewTextSize.findViewById(R.id.layoutTextSize);
                    etTextSize = viewTextSize.findViewById(R.id.etTextSize);
                    etTextSize.setText(String.valueOf(Math.round(textSize)));
                    // Puts the cursor after the prefilled number so typing continues from it.
                    etTextSize.setSelection(etTextSize.getText().toString().length());

                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String PdfTextSize = etTextSize.getText().toString().trim();
                            // Blank input shows the first error message and keeps the old size.
                            if (PdfTextSize.isEmpty()) {
                                layoutTextSize.setError(getString(R.string.text_size_alert));
                            } else {
                                // Clears an earlier error before the value is checked.
                                layoutTextSize.setErrorEnabled(false);

                                double newTextSize = 0;
                                try {
                                    newTextSize = Double.parseDouble(PdfTextSize);
                                } catch (NumberFormatException e) {
                                    // "." alone is no number, and gets the range error below.
                                    e.printStackTrace();
                                }

                                // Accepts 10 to 500 inclusive. Entries such as 9.5 or 500.5 get
                                // the range error and leave the size and its style as they were.
                                if (!(newTextSize < 10) && !(newTextSize > 500)) {

                                    // A valid size becomes the size for new text on every page,
                                    // and turns this page's toggle on. Only this page's label
                                    // changes, so setting 24 here shows 24 on this page while the
                                    // other pages keep their old label.
                                    textSize = newTextSize;
                                    imgTextSize.setTag(1);

                                    imgTextSize.setColorFilter(ContextCompat.getColor(EditActivity.this, R.color.colorSelector), android.graphics.PorterDuff.Mode.SRC_IN);

                                    fontSizeTextView.setText(String.valueOf(Math.round(textSize)));

                                    dialogInterface.dismiss();

                                } else {
                                    layoutTextSize.setError(getString(R.string.text_size_alert_two));
                                }

                            }
                        }
                    });
                    // Cancel also turns the size toggle off, so new text stops getting a size
                    // span.
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            imgTextSize.setTag(0);
                            imgTextSize.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                    });
                    dialog.show();
                }

                return true;
            }
        });

        // Undo and redo go through this page's own UndoRedo, so they never touch another page's
        // text.
        imgUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoRedo.undo();
            }
        });
        imgRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoRedo.redo();
            }
        });

        // Styles each stretch of newly typed text from the current toggles. beforeTextChanged
        // records where a change begins, and afterTextChanged adds spans from there up to the
        // cursor. Typing "a" then "b" at offset 5 gives spans over 5 to 6 and then over 6 to 7.
        etPdfText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // start is the offset of the first changed character, where the new spans begin.
                changeStart[0] = start;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The cursor after the edit marks the end of the newly typed text.
                int selectionStart = etPdfText.getSelectionStart();
                int selectionEnd = etPdfText.getSelectionEnd();

                // Spans are added only when the cursor is at or past the change start, so the
                // range from change start to cursor is never reversed.
                if (selectionEnd >= changeStart[0]) {

                    if (imgTextSize.getTag() instanceof Integer && (Integer) imgTextSize.getTag() == 1) {
                        // Needs a cursor past offset 0, where there is text before it to style.
                        if ((selectionStart > 0) && (selectionEnd > 0)) {

                            // textSize is never below 10, because it starts at 10 and the dialog
                            // rejects smaller values, so this branch only catches exactly 10.
                            // Otherwise the size is cut to an int, so 12.6 becomes 12, and
                            // AbsoluteSizeSpan(int) reads it as pixels.
                            if (textSize <= 10) {
                                editable.setSpan(new AbsoluteSizeSpan(10), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                editable.setSpan(new AbsoluteSizeSpan((int) textSize), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    // Each toggle that is on adds its own span over the new range; spans stack and
                    // don't replace earlier ones.
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1) {
                        if ((selectionStart > 0) && (selectionEnd > 0)) {
                            editable.setSpan(new StyleSpan(Typeface.BOLD), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1) {
                        if ((selectionStart > 0) && (selectionEnd > 0)) {
                            editable.setSpan(new StyleSpan(Typeface.ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1) {
                        if ((selectionStart > 0) && (selectionEnd > 0)) {
                            editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }
                    if (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1) {
                        if ((selectionStart > 0) && (selectionEnd > 0)) {
                            editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }
                    // The pair, triple and all-four blocks below add more spans of the same kinds
                    // over the same range when several toggles are on. Bold with italic, for
                    // example, also gets one BOLD_ITALIC span.
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1 && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1 && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1 && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1) && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1) && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1) && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1 && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1) && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (imgBold.getTag() instanceof Integer && (Integer) imgBold.getTag() == 1 && (imgItalic.getTag() instanceof Integer && (Integer) imgItalic.getTag() == 1) && (imgUnderline.getTag() instanceof Integer && (Integer) imgUnderline.getTag() == 1) && (imgStrikeThrough.getTag() instanceof Integer && (Integer) imgStrikeThrough.getTag() == 1)) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new UnderlineSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new StrikethroughSpan(), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    // The text color is read from the strip's stored background when the text is
                    // typed, so a color picked later affects only text typed after the pick.
                    if (imgTextColor.getTag() instanceof Integer && (Integer) imgTextColor.getTag() == 1) {

                        final ColorDrawable drawable = (ColorDrawable) colorBarExtra1.getBackground();
                        editable.setSpan(new ForegroundColorSpan(drawable.getColor()), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Same for the highlight, read from colorBarExtra2's background.
                    if (imgBgColor.getTag() instanceof Integer && (Integer) imgBgColor.getTag() == 1) {

                        final ColorDrawable drawable = (ColorDrawable) colorBarExtra2.getBackground();
                        editable.setSpan(new BackgroundColorSpan(drawable.getColor()), changeStart[0], selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                }
            }
        });
    }

    /**
     * Moves one page forward with the left-slide animations unless the last page is showing. It
     * then hides the forward arrow if the new page is the last one.
     */
    private void nextButton() {
        if (viewFlipper.getDisplayedChild() != (viewFlipper.getChildCount() - 1)) {

            viewFlipper.setInAnimation(getApplicationContext(), R.anim.left_in);
            viewFlipper.setOutAnimation(getApplicationContext(), R.anim.left_out);
            viewFlipper.showNext();

            // Arriving from an earlier page means a page lies behind, so the back arrow is shown
            // in both branches.
            if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                nextButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of nextButton: moves one page back with the right-slide animations unless the first
     * page is showing.
     */
    private void prevButton() {
        if (viewFlipper.getDisplayedChild() != 0) {

            viewFlipper.setInAnimation(getApplicationContext(), R.anim.right_in);
            viewFlipper.setOutAnimation(getApplicationContext(), R.anim.right_out);
            viewFlipper.showPrevious();

            if (viewFlipper.getDisplayedChild() == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches every page to a read-only preview: full screen, toolbar gone, editing items hidden,
     * formatting bars hidden, stickers locked and text fields disabled. The edit and create
     * buttons are shown. It toggles menu items, so it needs the options menu to exist.
     */
    private void previewClick() {
        // The explanation dialog appears on the first preview only. Preview mode is entered either
        // way, without waiting for its OK.
        if (!mPreference.getBoolean("isPreviewFirstTime")) {

            final CustomAlertDialog previewdialog = new CustomAlertDialog(EditActivity.this);
            previewdialog.setTitle(getString(R.string.create_pdf));
            previewdialog.setMessage(getString(R.string.present_hint_message));
            previewdialog.setCancelable(false);
            previewdialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mPreference.setBoolean("isPreviewFirstTime", true);
                    dialogInterface.dismiss();
                }
            });
            previewdialog.show();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // After this the toolbar is GONE rather than INVISIBLE, so the first tap in preview brings
        // it back rather than hiding it.
        toolbar.setVisibility(View.GONE);

        // Makes taps on a page's sticker view show or hide the toolbar; see onTouch.
        isPreview = true;

        pdfTitle.setVisibility(View.GONE);

        mMargin.setVisible(false);
        mAddImage.setVisible(false);
        mAddPage.setVisible(false);
        mRemovePage.setVisible(false);
        mPreview.setVisible(false);
        mRichText.setVisible(false);
        mHelp.setVisible(false);
        mClose.setVisible(false);

        imgEdit.setVisibility(View.VISIBLE);
        imgCreate.setVisibility(View.VISIBLE);

        for (int j = 0; j < viewFlipper.getChildCount(); j++) {
            View view = viewFlipper.getChildAt(j);
            StickerView stickerView = view.findViewById(R.id.sticker_view);
            RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);
            EditText etPdfText = view.findViewById(R.id.etPdfText);

            // Formatting bars are hidden on every page, not only the one showing, so each captured
            // page is free of them.
            layoutAction.setVisibility(View.GONE);

            stickerView.setLocked(true);

            // Adds the no-suggestions flag to whatever input type the field has; editClick later
            // sets the type outright.
            etPdfText.setInputType(etPdfText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etPdfText.setEnabled(false);
            // Removing the background drops the field's edit underline from the preview and the
            // capture.
            etPdfText.setBackground(null);
        }
    }

    /**
     * Reverses previewClick. It restores the window, toolbar, menu, every page's formatting bar,
     * sticker unlock and editable field. Remove page and the arrows are then set from the page
     * count and position; for example, three pages showing the middle one get both arrows and
     * Remove page.
     */
    private void editClick() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        toolbar.setVisibility(View.VISIBLE);

        isPreview = false;

        pdfTitle.setVisibility(View.VISIBLE);

        mMargin.setVisible(true);
        mAddImage.setVisible(true);
        mAddPage.setVisible(true);
        mPreview.setVisible(true);
        mRichText.setVisible(true);
        mHelp.setVisible(true);
        mClose.setVisible(true);
        imgEdit.setVisibility(View.GONE);
        imgCreate.setVisibility(View.GONE);

        // A single page has no other page to reach and must not be removed.
        if (viewFlipper.getChildCount() == 1) {
            mRemovePage.setVisible(false);
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            mRemovePage.setVisible(true);
            if (viewFlipper.getDisplayedChild() == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
            if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        for (int j = 0; j < viewFlipper.getChildCount(); j++) {
            View view = viewFlipper.getChildAt(j);
            StickerView stickerView = view.findViewById(R.id.sticker_view);
            RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);
            EditText etPdfText = view.findViewById(R.id.etPdfText);
            layoutAction.setVisibility(View.VISIBLE);

            stickerView.setLocked(false);

            // Sets the input type outright, which also drops the no-suggestions flag that preview
            // added.
            etPdfText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            etPdfText.setEnabled(true);
            // Puts back the edit underline background that preview removed.
            etPdfText.setBackground(getDrawable(R.drawable.edittext_bottom_line));
        }
    }

    /**
     * Returns a new empty file in the app folder named after PdfName with ".pdf", adding or
     * raising a bracketed counter until the name is free. With Report.pdf and Report(1).pdf
     * present, the loop tries Report, then Report(1), then Report(2), and creates Report(2).pdf.
     * The parameter shadows the field, so the field keeps its base name.
     */
    public File createFile(String PdfName) {

        File myFile = null;

        try {

            int num;

            // Same folder as pdfFolder, plus the name and the .pdf extension.
            myFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + PdfName + ".pdf");

            while (myFile.exists()) {

                //File exists, need to create a new File name

                int bracketBegin = PdfName.lastIndexOf('(');

                if (bracketBegin == -1) {

                    //No bracket in the name, add '(1)' to filename

                    PdfName += "(" + 1 + ")";
                } else {

                    //There may be duplicate files

                    num = 0;

                    try {
                        // The counter is read between the last '(' and the last ')', so "Scan(7)"
                        // gives 7. Text that is not a number, or no ')' after the '(', leaves num
                        // at 0.
                        num = Integer.parseInt(PdfName.substring(bracketBegin + 1, PdfName.lastIndexOf(')')));
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {

                        //Not an integer
                        e.printStackTrace();
                    }

                    // String.replace swaps every occurrence of the bracketed counter, so "Scan(7)"
                    // becomes "Scan(8)". When num stayed 0 and no "(0)" exists, as in "Scan(a)",
                    // nothing changes and "(1)" is appended, giving "Scan(a)(1)"; a later round
                    // counts on from that last bracket.
                    String renamed = PdfName.replace("(" + num + ")", "(" + (num + 1) + ")");
                    //Bracket without a counter, start a new one
                    PdfName = renamed.equals(PdfName) ? PdfName + "(1)" : renamed;

                }

                // Rebuilt every round so the loop's exists() checks the new name.
                myFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + PdfName + ".pdf");
            }

            //No duplicate files...
            myFile.createNewFile();

        } catch (IOException e) {
            // An IOException from createNewFile is printed and the File returned anyway; opening
            // it for writing in PdfCreateTask can still create it or fail there.
            e.printStackTrace();
        }

        return myFile;
    }

    /**
     * Handles the image picked through request code 1. It decodes the image and adds it to the
     * displayed page as a sticker, then enters placement mode, where paging and scrolling stop and
     * only Done and Remove image are offered. Any other request, or a cancelled pick, changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(data.getData());
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            assert inputStream != null;
            // Closing the buffered wrapper also closes the stream it wraps.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            // Decodes the whole image at its own resolution, with no downsampling.
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Content that could not be opened or read adds no image.
            if (bitmap == null) {
                return;
            }

            // With swipeEnabled false, paging stops, so drags on the page move the image rather
            // than changing pages.
            swipeEnabled = false;

            // Each step of entering placement mode is undone by both Done and Remove image.
            pdfTitle.setVisibility(View.GONE);

            // The arrows are hidden because swipes and page changes are off while placing.
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);

            mMargin.setVisible(false);
            mAddImage.setVisible(false);
            mAddPage.setVisible(false);
            mRemovePage.setVisible(false);
            mPreview.setVisible(false);
            mRichText.setVisible(false);
            mHelp.setVisible(false);
            mClose.setVisible(false);
            mDone.setVisible(true);
            mRemoveImage.setVisible(true);

            // The image goes onto the page that is showing now, and only that page.
            View view = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());

            MyScrollView scrollView = view.findViewById(R.id.scrollView);
            // Turned back on by Done and Remove image.
            scrollView.setScrolling(false);

            StickerView stickerView = view.findViewById(R.id.sticker_view);
            RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);

            // The decoded bitmap is wrapped in a drawable with the app's resources so its density
            // matches the screen's.
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));

            // Left false while placing; Done and Remove image set it back to true.
            stickerView.imgLock = false;

            // The formatting bar is hidden while placing and shown again by Done or Remove image.
            layoutAction.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the page arrows and the preview-mode edit and create buttons; other ids are ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.nextButton:
                nextButton();
                break;
            case R.id.prevButton:
                prevButton();
                break;
            case R.id.imgEdit:
                editClick();
                break;
            case R.id.imgCreate:
                // With an ad ready, the PDF is built once the ad closes; without one it is built
                // now. The listener is attached after show() but before the user can close the ad.
                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    new PdfCreateTask().execute();
                }

                iad.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        new PdfCreateTask().execute();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Keeps references to the menu items so mode switches can show and hide them. Remove page
     * starts hidden because only one page exists at first; the starting visibility of the others
     * comes from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdf_activity, menu);
        mMargin = menu.findItem(R.id.action_margin);
        mAddImage = menu.findItem(R.id.action_add_image);
        mAddPage = menu.findItem(R.id.action_add_page);
        mRemovePage = menu.findItem(R.id.action_remove_page);
        mRemovePage.setVisible(false);
        mPreview = menu.findItem(R.id.action_preview_pdf);
        mRichText = menu.findItem(R.id.action_rich_text);
        mHelp = menu.findItem(R.id.action_help);
        mClose = menu.findItem(R.id.action_close);
        mRotateLeft = menu.findItem(R.id.action_rotate_left);
        mRotateRight = menu.findItem(R.id.action_rotate_right);
        mDone = menu.findItem(R.id.action_done);
        mRemoveImage = menu.findItem(R.id.action_remove_image);

        return true;
    }

    /**
     * Handles the editing menu. Margin, add page and rich text work on all pages, while remove
     * page, remove image and done work on the displayed page. The result of the superclass call is
     * returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Asks for a margin in pixels, prefilled with the stored value. A value from 10 to 500
            // is saved and applied as padding on all four sides of every page's text field, and
            // new pages read it in clickEvents.
            case R.id.action_margin: {
                final View viewMargin = LayoutInflater.from(EditActivity.this).inflate(R.layout.layout_margin_alert, null);
                final CustomAlertDialog dialog = new CustomAlertDialog(EditActivity.this);
                dialog.setView(viewMargin);
                dialog.setTitle(getString(R.string.apply_margin));
                dialog.setCancelable(true);

                // layoutMargin is a field, reassigned for each dialog that is opened.
                layoutMargin = viewMargin.findViewById(R.id.layoutMargin);
                final EditText etMargin = viewMargin.findViewById(R.id.etMargin);
                // The stored margin is always present here, since initialize writes a default on
                // the first run.
                etMargin.setText(String.valueOf(mPreference.getInteger("margin")));
                etMargin.setSelection(etMargin.getText().toString().length());

                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String PdfMargin = etMargin.getText().toString().trim();
                        if (PdfMargin.isEmpty()) {
                            layoutMargin.setError(getString(R.string.margin_alert));
                        } else {
                            layoutMargin.setErrorEnabled(false);

                            int integerMargin = 0;
                            try {
                                integerMargin = Integer.parseInt(PdfMargin);
                            } catch (NumberFormatException e) {
                                // A number too long for an int gets the range error below.
                                e.printStackTrace();
                            }

                            // Inclusive bounds: 10 and 500 pass, 9 and 501 get the second error,
                            // as does 0 from a failed parse.
                            if (!(integerMargin < 10) && !(integerMargin > 500)) {

                                mPreference.setInteger("margin", integerMargin);

                                // Applies the new padding to every existing page at once.
                                for (int j = 0; j < viewFlipper.getChildCount(); j++) {

                                    View v1 = viewFlipper.getChildAt(j);
                                    EditText et = v1.findViewById(R.id.etPdfText);
                                    et.setPadding(integerMargin, integerMargin, integerMargin, integerMargin);
                                }
                                dialogInterface.dismiss();
                            } else {
                                layoutMargin.setError(getString(R.string.margin_alert_two));
                            }

                        }
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
            break;

            /*Add Image*/
            case R.id.action_add_image:
                // On the first use an explanation shows and its OK opens the picker. Later uses
                // open the picker at once. Both checks read the flag now, so on the first use only
                // the dialog path runs.
                if (!mPreference.getBoolean("isImageFirstTime")) {

                    CustomAlertDialog imgdialog = new CustomAlertDialog(EditActivity.this);
                    imgdialog.setTitle(getString(R.string.add_image));
                    imgdialog.setMessage(getString(R.string.add_image_message));
                    imgdialog.setCancelable(false);
                    imgdialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mPreference.setBoolean("isImageFirstTime", true);
                            dialogInterface.dismiss();

                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // Request code 1 is what onActivityResult looks for.
                            startActivityForResult(intent, 1);
                        }
                    });

                    imgdialog.show();
                }
                if (mPreference.getBoolean("isImageFirstTime")) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                }

                break;

            /*Add Page*/
            case R.id.action_add_page:

                // Appends a blank page, shows it and wires its controls; its toggles all start off
                // whatever the other pages have on.
                view = LayoutInflater.from(EditActivity.this).inflate(R.layout.fragment_pdf, null);
                viewFlipper.addView(view);
                mRemovePage.setVisible(true);
                prevButton.setVisibility(View.VISIBLE);
                // Showing the new last page means the forward arrow is hidden; here it is set GONE
                // rather than INVISIBLE.
                viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
                if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                    nextButton.setVisibility(View.GONE);
                }
                // Called after the jump, because clickEvents wires the child at the index it is
                // given.
                clickEvents(viewFlipper.getDisplayedChild());

                break;

            // The item's check state tracks whether formatting bars show. Unchecking hides them on
            // every page at once; checking first asks, and shows them on all pages once enabled.
            case R.id.action_rich_text: {

                if (mRichText.isChecked()) {

                    mRichText.setChecked(false);

                    for (int j = 0; j < viewFlipper.getChildCount(); j++) {

                        View view = viewFlipper.getChildAt(j);
                        RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);
                        layoutAction.setVisibility(View.GONE);
                    }

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(EditActivity.this);
                    dialog.setTitle(getString(R.string.rich_text));
                    dialog.setCancelable(true);
                    dialog.setMessage(getString(R.string.alert_rich_text));
                    dialog.setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();

                            for (int j = 0; j < viewFlipper.getChildCount(); j++) {

                                View view = viewFlipper.getChildAt(j);

                                RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);
                                layoutAction.setVisibility(View.VISIBLE);
                            }
                            mRichText.setChecked(true);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
            break;

            /*Help*/
            case R.id.action_help: {
                // Opens the help screen on top; this screen and its pages stay as they are.
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
            }
            break;

            /*Close*/
            case R.id.action_close: {

                // Finishing after confirmation discards the pages; nothing is written.
                AlertDialog.Builder dialog = new AlertDialog.Builder(EditActivity.this);
                dialog.setTitle(getString(R.string.close_document));
                dialog.setCancelable(true);
                dialog.setMessage(getString(R.string.alert_close_docs));
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
            break;

            /*Remove Page*/
            case R.id.action_remove_page: {

                // Removes the displayed page after confirmation, never the only one left. The
                // flipper then shows the page that slid into the same slot, or the new last page;
                // with three pages showing the third, removal leaves two pages showing the second,
                // so only the back arrow shows.
                AlertDialog.Builder dialog = new AlertDialog.Builder(EditActivity.this);
                dialog.setTitle(getString(R.string.remove_page));
                dialog.setCancelable(true);
                dialog.setMessage(getString(R.string.alert_remove_page));
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (viewFlipper.getChildCount() > 1) {
                            viewFlipper.removeViewAt(viewFlipper.getDisplayedChild());
                        }
                        // The menu item and arrows are set from the page count and position left
                        // after removal.
                        if (viewFlipper.getChildCount() == 1) {
                            mRemovePage.setVisible(false);
                            nextButton.setVisibility(View.INVISIBLE);
                            prevButton.setVisibility(View.INVISIBLE);
                        } else {
                            prevButton.setVisibility(viewFlipper.getDisplayedChild() == 0 ? View.INVISIBLE : View.VISIBLE);
                            nextButton.setVisibility(viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1) ? View.INVISIBLE : View.VISIBLE);
                        }
                        dialogInterface.dismiss();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.show();
            }
            break;

            // Each preview tap raises the stored adCnt. When it equals Constant.AdClickCnt and an
            // ad is ready, the count resets to 0 and the ad shows; preview starts once the ad
            // closes, after a new ad is requested. With no ad ready at that count, preview starts
            // now and the count stays, so the next tap tries again.
            case R.id.action_preview_pdf:
                if (mPreference.getInteger("adCnt").intValue() == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        mPreference.setInteger("adCnt", 0);
                        iad.show();
                    } else {

                        previewClick();
                    }

                    // Replaces any listener the create path set, so closing this ad leads to
                    // preview only.
                    iad.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            // A new ad is requested at once so a later create or preview can show
                            // one.
                            iad.loadAd(new AdRequest.Builder().build());

                            previewClick();
                        }
                    });
                } else {
                    mPreference.setInteger("adCnt", mPreference.getInteger("adCnt") + 1);

                    previewClick();
                }
                break;

            // After confirmation, removes the current sticker and leaves placement mode. Paging
            // and scrolling come back, the menu returns to its editing items and the arrows follow
            // the page count and position.
            case R.id.action_remove_image:

                AlertDialog.Builder dialogimg = new AlertDialog.Builder(EditActivity.this);
                dialogimg.setTitle(getString(R.string.remove_image));
                dialogimg.setCancelable(true);
                dialogimg.setMessage(getString(R.string.alert_remove_image));
                dialogimg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        swipeEnabled = true;
                        pdfTitle.setVisibility(View.VISIBLE);

                        mMargin.setVisible(true);
                        mAddImage.setVisible(true);
                        mAddPage.setVisible(true);
                        mPreview.setVisible(true);
                        mRichText.setVisible(true);
                        mHelp.setVisible(true);
                        mClose.setVisible(true);
                        // Same arrow and remove-page rules as editClick.
                        if (viewFlipper.getChildCount() == 1) {
                            mRemovePage.setVisible(false);
                            nextButton.setVisibility(View.INVISIBLE);
                            prevButton.setVisibility(View.INVISIBLE);
                        } else {
                            mRemovePage.setVisible(true);
                            if (viewFlipper.getDisplayedChild() == 0) {
                                prevButton.setVisibility(View.INVISIBLE);
                            } else {
                                prevButton.setVisibility(View.VISIBLE);
                            }
                            if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                                nextButton.setVisibility(View.INVISIBLE);
                            } else {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }

                        mDone.setVisible(false);
                        mRemoveImage.setVisible(false);

                        View view = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
                        StickerView stickerView = view.findViewById(R.id.sticker_view);
                        RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);

                        MyScrollView scrollView = view.findViewById(R.id.scrollView);
                        scrollView.setScrolling(true);

                        stickerView.removeCurrentSticker();
                        stickerView.imgLock = true;
                        layoutAction.setVisibility(View.VISIBLE);

                    }
                });
                dialogimg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                dialogimg.show();

                break;

            // Keeps the placed image and leaves placement mode with the same restoring steps as
            // Remove image, without asking first.
            case R.id.action_done:

                swipeEnabled = true;

                View view = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
                MyScrollView scrollView = view.findViewById(R.id.scrollView);
                scrollView.setScrolling(true);
                StickerView stickerView = view.findViewById(R.id.sticker_view);
                RelativeLayout layoutAction = view.findViewById(R.id.layoutAction);
                // Set back to true, as Remove image also does.
                stickerView.imgLock = true;
                layoutAction.setVisibility(View.VISIBLE);

                pdfTitle.setVisibility(View.VISIBLE);

                mMargin.setVisible(true);
                mAddImage.setVisible(true);
                mAddPage.setVisible(true);
                mPreview.setVisible(true);
                mRichText.setVisible(true);
                mHelp.setVisible(true);
                mClose.setVisible(true);
                if (viewFlipper.getChildCount() == 1) {
                    mRemovePage.setVisible(false);
                    nextButton.setVisibility(View.INVISIBLE);
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    mRemovePage.setVisible(true);
                    if (viewFlipper.getDisplayedChild() == 0) {
                        prevButton.setVisibility(View.INVISIBLE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                    if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                        nextButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }

                mDone.setVisible(false);
                mRemoveImage.setVisible(false);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True between previewClick and editClick; onTouch reads it to decide whether taps toggle the
     * toolbar.
     */
    boolean isPreview = false;

    /**
     * If a preview tap has hidden the toolbar, Back only brings it back. Otherwise a dialog asks:
     * Save switches to preview and builds the PDF after an ad or at once, Exit leaves after an ad
     * or at once, and Cancel stays. A toolbar that is GONE, as straight after previewClick, counts
     * as not hidden and leads to the dialog.
     */
    @Override
    public void onBackPressed() {
        if (toolbar.getVisibility() == View.INVISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
            // Slides the toolbar back down over 250 ms after onTouch moved it up by its own
            // height.
            toolbar.animate().translationY(0).setDuration(250).start();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(EditActivity.this);
            dialog.setTitle(getString(R.string.warning));
            dialog.setCancelable(true);
            dialog.setMessage(getString(R.string.save_pdf));
            dialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Entering preview first disables and strips the text fields on every page
                    // before PdfCreateTask draws them.
                    previewClick();

                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        new PdfCreateTask().execute();
                    }
                    iad.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            new PdfCreateTask().execute();
                        }
                    });
                }
            });

            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setNeutralButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Exit shows an ad when one is ready and finishes once it closes; otherwise it
                    // finishes at once.
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        finish();
                    }

                    iad.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Every touch reaches the swipe detector before any child view, so a fling changes the page
     * even when it starts on the text field or an image. When the detector reports the event
     * handled, the children don't get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) ? gestureDetector.onTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /**
     * Serves two roles. As the gesture listener it turns horizontal flings into page changes, and
     * as each page's sticker touch listener it shows or hides the toolbar in preview. Distances
     * are in pixels and the velocity threshold in pixels per second.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private static final int SWIPE_MIN_DISTANCE = 200;
        private static final int SWIPE_MAX_OFF_PATH = 500;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        Context context;

        SwipeGestureDetector(Context context) {
            this.context = context;
        }

        /**
         * A fling changes the page when it moves more than 200 px sideways at over 200 px/s and
         * drifts no more than 500 px vertically. From x 800 to 500 with velocityX -1500, diff is
         * 300, so it is a left swipe and the next page shows. It always returns false, so the
         * fling is never reported as consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float verticalDrift = Math.abs(e1.getY() - e2.getY());
                // A positive diff means the finger moved left, which goes forward.
                float diff = e1.getX() - e2.getX();

                // Flings too far off horizontal are ignored whatever their speed.
                if (verticalDrift > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // swipeEnabled is false during image placement, which stops paging.
                if (swipeEnabled) {
                    // Left swipe
                    if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Same page change and arrow update as nextButton.
                        if (viewFlipper.getDisplayedChild() != (viewFlipper.getChildCount() - 1)) {

                            viewFlipper.setInAnimation(getApplicationContext(), R.anim.left_in);
                            viewFlipper.setOutAnimation(getApplicationContext(), R.anim.left_out);
                            viewFlipper.showNext();

                            if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
                                nextButton.setVisibility(View.INVISIBLE);
                                prevButton.setVisibility(View.VISIBLE);
                            } else {
                                nextButton.setVisibility(View.VISIBLE);
                                prevButton.setVisibility(View.VISIBLE);

                            }
                        }
                    } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Right swipe
                        if (viewFlipper.getDisplayedChild() != 0) {

                            // Same page change and arrow update as prevButton.
                            viewFlipper.setInAnimation(getApplicationContext(), R.anim.right_in);
                            viewFlipper.setOutAnimation(getApplicationContext(), R.anim.right_out);
                            viewFlipper.showPrevious();

                            if (viewFlipper.getDisplayedChild() == 0) {
                                prevButton.setVisibility(View.INVISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                            } else {
                                prevButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and the fling is ignored.
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Acts only on ACTION_DOWN in preview. A shown toolbar slides up over 250 ms and is made
         * INVISIBLE after 200 ms, which is the state onBackPressed looks for; otherwise the
         * toolbar is shown and slid back. Returning false lets the sticker view handle the touch
         * as usual.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isPreview) {

                    if (toolbar.getVisibility() == View.VISIBLE) {

                        toolbar.animate().translationY(-toolbar.getHeight()).setDuration(250).start();

                        // The no-argument Handler binds to the current thread's looper, which is
                        // the main thread here because touch callbacks run there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.animate().translationY(0).setDuration(250).start();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Compresses the bitmap in PNG format at quality 100 into a file with a fixed name in
     * pdfFolder. Each call overwrites the last, so PdfCreateTask must read the file back before
     * capturing the next page. A write error is only printed, leaving the earlier file or none.
     */
    public void saveBitmap(Bitmap bitmap) {

        try {
            FileOutputStream fos;
            fos = new FileOutputStream(pdfFolder + "/myScreenshot.jpg");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and writes one PDF page per flipper child, in flipper order. It then
     * deletes the temporary image. When the PDF is written it returns RESULT_OK and closes the
     * activity; otherwise it says so and the pages stay open.
     */
    private class PdfCreateTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work; onPostExecute hides the dialog.
            CDialog.showLoading(EditActivity.this);
        }

        /**
         * Opens a PDF on the file createFile picks. For each page it draws the layoutEt frame into
         * an ARGB bitmap at its current laid-out size, saves that bitmap and reads it back as an
         * iText image, then adds the image on a page of its own. Returns null on success or the
         * failure message.
         */
        @Override
        protected String doInBackground(String... results) {

            try {
                Document document = new Document();
                // createFile has already moved past names in use, so this opens a new file.
                PdfWriter.getInstance(document, new FileOutputStream(createFile(PdfName)));
                // Pages can only be added between open and close.
                document.open();

                for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                    FrameLayout layout = viewFlipper.getChildAt(i).findViewById(R.id.layoutEt);
                    // createBitmap throws for a width or height of 0, as for a frame never laid
                    // out; that exception ends in the catch with the failure message.
                    Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Paints the frame and its children in their current state, after preview has
                    // disabled the fields.
                    layout.draw(canvas);

                    // The capture goes to the temporary file and is read straight back, before the
                    // next page overwrites it.
                    saveBitmap(bitmap);

                    Image image = Image.getInstance(pdfFolder + "/myScreenshot.jpg");

                    // Puts the image's lower-left corner at the page origin.
                    image.setAbsolutePosition(0f, 0f);
                    // The arguments work out to width plus 30, height plus 30, -30 and -30; a 720
                    // by 1000 capture gives 750, 1030, -30 and -30.
                    Rectangle customSize = new Rectangle(image.getScaledWidth() + 30f, image.getScaledHeight() + 30f, (image.getScaledWidth() - (image.getScaledWidth() + 30f)), (image.getScaledHeight() - (image.getScaledHeight() + 30f)));

                    // The size has to be set before newPage, since it applies to the page that
                    // newPage starts; this is how each page matches its own capture.
                    document.setPageSize(customSize);
                    document.newPage();
                    document.add(image);
                }

                // Closing writes out the finished PDF.
                document.close();

            } catch (Exception e) {
                // Any exception is printed here, and onPostExecute is told of the failure.
                e.printStackTrace();
                // The message is returned, not thrown, so onPostExecute can show it on the main
                // thread.
                return getString(R.string.pdf_not_created);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            // results is null on success and holds the message from doInBackground on failure.
            CDialog.hideLoading();
            // The temporary image is deleted after failure as well as after success.
            File imagePath = new File(pdfFolder + "/myScreenshot.jpg");
            if (imagePath.exists()) {
                imagePath.delete();
            }
            if (results != null) {
                Toast.makeText(EditActivity.this, results, Toast.LENGTH_LONG).show();
                return;
            }

            // An empty intent with RESULT_OK tells the caller that the PDF was written.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Input field of the text size dialog opened last; it is shared by all pages.
     */
    EditText etTextSize;
}
