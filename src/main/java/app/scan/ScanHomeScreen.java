/*
 * Builds the scanner's whole home screen in code: a scrolling column with a brand row, a large
 * scan card, two shortcut cards, a card for linking to a computer, and a searchable, filterable
 * list of scans. The constructor creates every view once and keeps handles to the parts that
 * change later. buildLinkCard replaces only the link card for a given state. refreshList clears
 * and rebuilds the chips, the count and the rows from scans, searchQuery and filterMode. Nothing
 * rebuilds by itself, so a caller changes those fields and then calls refreshList. Clicks are
 * handed on through small listener objects that carry an action code or a scan's index.
 */
package app.scan;

import static app.scan.ScanHelpers.createCard;
import static app.scan.ScanHelpers.createGradient;
import static app.scan.ScanHelpers.createSerifText;
import static app.scan.ScanHelpers.createRow;
import static app.scan.ScanHelpers.createTintedIcon;
import static app.scan.ScanHelpers.createIconBadge;
import static app.scan.ScanHelpers.roundedDrawable;
import static app.scan.ScanHelpers.createSpacer;
import static app.scan.ScanHelpers.createTextView;
import static app.scan.ScanHelpers.createColumn;
import static app.scan.ScanHelpers.dpToPx;
import static app.scan.ScanHelpers.isDarkMode;
import static app.scan.ScanHelpers.setDpMargins;

import util.ColorRes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class ScanHomeScreen {
    /**
     * Each gradient array is a start and end colour pair, read as index 0 and index 1 by
     * createIconBadge calls, so every array needs at least two entries.
     */
    public static final int[] scanGradient = new int[]{-26020, -1030854};
    public static final int[] idCardGradient = new int[]{-9790465, -11836704};
    public static final int[] linkGradient = new int[]{-13313856, -15555713};
    public static final int[] emptyGradient = new int[]{-16043, -1013212};
    public static final int[] qrGradient = new int[]{-5010433, -8630785};
    public final Context context;
    public final FrameLayout root;
    public final ObjectDelegate listener;
    /**
     * Holder that buildLinkCard empties and refills; it keeps its place in the column between the
     * shortcut row and the scan list.
     */
    public final LinearLayout linkContainer;
    /**
     * Receives section headers, scan rows or an empty-state box; refreshList clears it at the
     * start of every rebuild.
     */
    public final LinearLayout scanList;
    public final TextView countLabel;
    public final EditText searchInput;
    public final ImageView clearButton;
    /**
     * Wraps the search box and chipRow; refreshList shows it only when there are two or more
     * scans.
     */
    public final LinearLayout filterRow;
    public final LinearLayout chipRow;
    /**
     * Every row listener is given the row's position in this list, so rows match the data only
     * until the list changes; call refreshList after replacing or editing it.
     */
    public List<ScanItem> scans = new ArrayList<>();
    /**
     * Text matched by refreshList; an empty string means no text filter.
     */
    public String searchQuery = "";
    /**
     * 0 shows every scan, 1 only scans whose isIdCard flag is false, 2 only those where it is
     * true; refreshList resets it to 0 when the list lacks either kind.
     */
    public int filterMode = 0;

    /**
     * topInset is added to the 14dp top padding of the content column, so the first row starts
     * that many pixels lower.
     */
    public ScanHomeScreen(Context context, ObjectDelegate listener, int topInset) {
        this.context = context;
        this.listener = listener;
        this.root = new FrameLayout(context);
        this.root.setBackground(new BackgroundDrawable(context));
        ScrollView scrollView = new ScrollView(context);
        // Fill-viewport stretches the content to the screen height when the list is short.
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        LinearLayout content = createColumn(context);
        content.setPadding(dpToPx(context, 18.0f), dpToPx(context, 14.0f) + topInset, dpToPx(context, 18.0f), dpToPx(context, 40.0f));
        scrollView.addView(content);
        this.root.addView(scrollView);
        LinearLayout brand = createRow(context);
        brand.addView(createIconBadge(context, 2131165353, scanGradient[0], scanGradient[1], 42, 21));
        brand.addView(createSpacer(context, 12));
        LinearLayout textColumn = createColumn(context);
        textColumn.addView(createSerifText(context, context.getString(2131689500), 23.0f, getTextColor()));
        textColumn.addView(createTextView(context, "by Northwind Labs · free, no login", 12.5f, getHintColor(), false));
        // Zero width with weight 1 gives the text column all leftover width, which keeps the 44dp
        // settings button pinned at the right edge.
        brand.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        FrameLayout settingsBtn = new FrameLayout(context);
        settingsBtn.setBackground(createCard(context, 22.0f));
        // The 22dp icon sits in the middle of the 44dp button.
        settingsBtn.addView(createTintedIcon(context, 2131165371, getMutedColor(), 22), new FrameLayout.LayoutParams(dpToPx(context, 22.0f), dpToPx(context, 22.0f), Gravity.CENTER));
        settingsBtn.setContentDescription("Settings");
        settingsBtn.setClickable(true);
        settingsBtn.setFocusable(true);
        // The ripple radius matches the card's 22dp corners so the press effect follows its shape.
        applyRipple(settingsBtn, createRipple(22.0f));
        settingsBtn.setOnClickListener(new ActionClickListener(listener, 0));
        brand.addView(settingsBtn, new LinearLayout.LayoutParams(dpToPx(context, 44.0f), dpToPx(context, 44.0f)));
        content.addView(brand);
        FrameLayout scanCard = new FrameLayout(context);
        scanCard.setBackground(createGradient(context, -218136250, -254199778, 26.0f));
        LinearLayout scanCardInner = createRow(context);
        scanCardInner.setPadding(dpToPx(context, 18.0f), dpToPx(context, 18.0f), dpToPx(context, 16.0f), dpToPx(context, 18.0f));
        LinearLayout cardText = createColumn(context);
        TextView kicker = createTextView(context, "A4 PDF · auto crop · clean-up", 11.5f, -637534209, true);
        kicker.setLetterSpacing(0.04f);
        cardText.addView(kicker);
        TextView scanDocTitle = createSerifText(context, "Scan a document", 24.0f, -1);
        setDpMargins(scanDocTitle, 0, 6, 0, 4);
        cardText.addView(scanDocTitle);
        cardText.addView(createTextView(context, "Hold the phone over the page. It finds the edges and takes the picture by itself.", 13.0f, -335544321, false));
        scanCardInner.addView(cardText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        scanCardInner.addView(createSpacer(context, 14));
        scanCardInner.addView(createIconBadge(context, 2131165353, 1509949439, 654311423, 58, 28));
        scanCard.addView(scanCardInner);
        scanCard.setClickable(true);
        scanCard.setFocusable(true);
        // scanCard is a FrameLayout, so setForeground works here at every API level without going
        // through applyRipple.
        scanCard.setForeground(createRipple(26.0f));
        scanCard.setContentDescription("Scan a document");
        // Unlike the settings and shortcut cards, this click goes through ScanClickListener with
        // code 4 instead of straight to the action listener.
        scanCard.setOnClickListener(new ScanClickListener(this, 4));
        scanCard.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setDpMargins(scanCard, 0, 20, 0, 0);
        content.addView(scanCard);
        LinearLayout introRow = createRow(context);
        // Top gravity with baseline alignment turned off: the two shortcut cards
        // line up by their top edges rather than by their first text baseline.
        introRow.setGravity(Gravity.TOP);
        introRow.setBaselineAligned(false);
        introRow.addView(buildIntroCard(2131165354, idCardGradient, "ID card", "Both sides on one A4", new ActionClickListener(listener, 1)), new LinearLayout.LayoutParams(0, -2, 1.0f));
        introRow.addView(createSpacer(context, 12));
        introRow.addView(buildIntroCard(2131165367, qrGradient, "Read QR code", "See the link first", new ActionClickListener(listener, 2)), new LinearLayout.LayoutParams(0, -2, 1.0f));
        setDpMargins(introRow, 0, 12, 0, 0);
        content.addView(introRow);
        LinearLayout linkView = createColumn(context);
        this.linkContainer = linkView;
        setDpMargins(linkView, 0, 12, 0, 0);
        content.addView(linkView);
        LinearLayout sectionHead = createRow(context);
        sectionHead.addView(createSerifText(context, "Your scans", 19.0f, getTextColor()), new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.countLabel = createTextView(context, "", 13.0f, getHintColor(), false);
        sectionHead.addView(this.countLabel);
        setDpMargins(sectionHead, 4, 26, 4, 10);
        content.addView(sectionHead);
        LinearLayout searchRow = createColumn(context);
        this.filterRow = searchRow;
        LinearLayout searchBox = createRow(context);
        searchBox.setPadding(dpToPx(context, 14.0f), 0, dpToPx(context, 4.0f), 0);
        searchBox.setBackground(createCard(context, 16.0f));
        searchBox.setMinimumHeight(dpToPx(context, 50.0f));
        searchBox.addView(createTintedIcon(context, 2131165369, getHintColor(), 20));
        searchBox.addView(createSpacer(context, 10));
        EditText editText = new EditText(context);
        this.searchInput = editText;
        editText.setHint("Search by name or date");
        editText.setHintTextColor(getHintColor());
        editText.setTextColor(getTextColor());
        editText.setTextSize(15.0f);
        // Removing the EditText's own background drops its underline, so only searchBox's card
        // background shows.
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setPadding(0, dpToPx(context, 12.0f), 0, dpToPx(context, 12.0f));
        // IME_ACTION_SEARCH gives the keyboard a search key.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setContentDescription("Search your scans");
        searchBox.addView(editText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView imageView = createTintedIcon(context, 2131165350, getMutedColor(), 20);
        this.clearButton = imageView;
        imageView.setPadding(dpToPx(context, 12.0f), dpToPx(context, 12.0f), dpToPx(context, 12.0f), dpToPx(context, 12.0f));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 44.0f), dpToPx(context, 44.0f)));
        imageView.setBackground(createRipple(22.0f));
        imageView.setContentDescription("Clear search");
        // The clear button starts hidden and takes no space.
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(new ScanClickListener(this, 5));
        searchBox.addView(imageView);
        searchRow.addView(searchBox);
        LinearLayout chipsView = createRow(context);
        this.chipRow = chipsView;
        setDpMargins(chipsView, 0, 10, 0, 4);
        searchRow.addView(chipsView);
        content.addView(searchRow);
        // The watcher and editor listener receive this screen rather than the field values, and
        // they are attached only after every view exists.
        editText.addTextChangedListener(new TrimTextWatcher(this));
        editText.setOnEditorActionListener(new KeyboardDoneListener(this));
        LinearLayout linearLayout = createColumn(context);
        this.scanList = linearLayout;
        setDpMargins(linearLayout, 0, 6, 0, 0);
        content.addView(linearLayout);
        // The link card starts in state 0, and the list is built once so the section shows its
        // empty state before any data arrives.
        buildLinkCard(0);
        this.scans = this.scans == null ? new ArrayList<>() : this.scans;
        // refreshList reads scanList, filterRow, chipRow and countLabel, so this call must stay
        // after all of them are assigned.
        refreshList();
    }

    /**
     * View.setForeground exists only from API 23, while FrameLayout supports a foreground on older
     * versions too; on older devices, other view types get no ripple.
     */
    public static void applyRipple(View view, RippleDrawable ripple) {
        if ((view instanceof FrameLayout) || Build.VERSION.SDK_INT >= 23) {
            view.setForeground(ripple);
        }
    }

    /**
     * Builds one filter chip. A selected chip gets white text on a filled rounded background, and
     * an unselected one gets muted text on the card background. The chip passes its mode to
     * ItemClickListener with code 2, and its 8dp right margin spaces it from the next chip.
     */
    public final TextView makeChip(String label, boolean selected, int mode) {
        TextView chip = createTextView(this.context, label, 13.0f, selected ? -1 : getMutedColor(), true);
        chip.setPadding(dpToPx(this.context, 14.0f), dpToPx(this.context, 7.0f), dpToPx(this.context, 14.0f), dpToPx(this.context, 8.0f));
        chip.setBackground(selected ? roundedDrawable(this.context, ColorRes.getColor(this.context, 2131034137), 0, 18.0f) : createCard(this.context, 18.0f));
        chip.setClickable(true);
        chip.setFocusable(true);
        chip.setOnClickListener(new ItemClickListener(this, mode, 2));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
        lp2.rightMargin = dpToPx(this.context, 8.0f);
        chip.setLayoutParams(lp2);
        return chip;
    }

    /**
     * Rebuilds the list area in one pass. It counts the two kinds of scan, redraws the chips,
     * collects the indices that pass the filter and the search, updates the count label, and then
     * adds a header and a row for each match.
     */
    public final void refreshList() {
        ScanHomeScreen scanHomeScreen = this;
        LinearLayout linearLayout = scanHomeScreen.scanList;
        linearLayout.removeAllViews();
        int idCount = 0;
        // Items whose isIdCard flag is true are counted as ID cards and all others as documents,
        // which matches the chip labels below.
        for (ScanItem item : scanHomeScreen.scans) {
            if (item.isIdCard) {
                idCount++;
            }
        }
        int docCount = scanHomeScreen.scans.size() - idCount;
        scanHomeScreen.filterRow.setVisibility(scanHomeScreen.scans.size() >= 2 ? View.VISIBLE : View.GONE);
        LinearLayout chips = scanHomeScreen.chipRow;
        chips.removeAllViews();
        chips.addView(scanHomeScreen.makeChip("All " + scanHomeScreen.scans.size(), scanHomeScreen.filterMode == 0, 0));
        // Kind chips appear only when both kinds exist. Otherwise a leftover filter is reset. For
        // example, with 3 documents and no ID cards while filterMode is 2, the mode returns to 0
        // so no scan is hidden. The "All 3" chip was already drawn unselected, but the row is
        // hidden on the next line anyway.
        if (docCount > 0 && idCount > 0) {
            chips.addView(scanHomeScreen.makeChip(TextJoin.join("Documents ", docCount), scanHomeScreen.filterMode == 1, 1));
            chips.addView(scanHomeScreen.makeChip(TextJoin.join("ID cards ", idCount), scanHomeScreen.filterMode == 2, 2));
        } else if (scanHomeScreen.filterMode != 0) {
            scanHomeScreen.filterMode = 0;
        }
        // The whole chip row, including the All chip, is hidden unless both kinds exist.
        chips.setVisibility((docCount <= 0 || idCount <= 0) ? View.GONE : View.VISIBLE);
        // With no scans at all, the count label is blanked and an empty state without a button is
        // shown instead of any rows.
        if (scanHomeScreen.scans.isEmpty()) {
            scanHomeScreen.countLabel.setText("");
            linearLayout.addView(buildEmptyState(2131165353, emptyGradient, "No scans yet", "Your PDFs are kept here on your phone, and copied to Downloads › Northwind Docs.", null));
            return;
        }
        ArrayList<Integer> matches = new ArrayList<>();
        for (int i = 0; i < scanHomeScreen.scans.size(); i++) {
            ScanItem item = scanHomeScreen.scans.get(i);
            // Mode 1 skips ID cards and mode 2 skips documents; mode 0 lets every item through.
            if (!((scanHomeScreen.filterMode == 1 && item.isIdCard) || (scanHomeScreen.filterMode == 2 && !item.isIdCard))) {
                if (!scanHomeScreen.searchQuery.isEmpty()) {
                    // Every word of the query has to occur in the name, the subtitle or the kind keywords.
                    String hay = (item.label + " " + item.subtitle + " " + (item.isIdCard ? "id card aadhaar pan" : "document scan")).toLowerCase(Locale.ROOT);
                    // Splitting on whitespace leaves an empty first token when the query starts
                    // with a space, and such tokens are skipped below. For example, "pan dec"
                    // matches an ID card whose subtitle holds "4 Dec", because "pan" is among its
                    // kind keywords.
                    String[] tokens = scanHomeScreen.searchQuery.toLowerCase(Locale.ROOT).split("\\s+");
                    boolean match = true;
                    int length = tokens.length;
                    int tokenIndex = 0;
                    while (true) {
                        if (tokenIndex >= length) {
                            break;
                        }
                        String token = tokens[tokenIndex];
                        // contains is a plain substring test, so "de" matches "Dec" and also the
                        // word "document" that every document carries.
                        if (!token.isEmpty() && !hay.contains(token)) {
                            match = false;
                            break;
                        }
                        tokenIndex++;
                    }
                    if (!match) {
                        continue;
                    }
                }
                // Indices are stored rather than items, so each row listener can be given the
                // item's position in scans.
                matches.add(i);
            }
        }
        // With no search and no filter the label reads, for example, "1 file" or "5 files";
        // otherwise it reads, for example, "2 of 5".
        if (scanHomeScreen.searchQuery.isEmpty() && scanHomeScreen.filterMode == 0) {
            scanHomeScreen.countLabel.setText(scanHomeScreen.scans.size() + (scanHomeScreen.scans.size() == 1 ? " file" : " files"));
        } else {
            scanHomeScreen.countLabel.setText(matches.size() + " of " + scanHomeScreen.scans.size());
        }
        if (matches.isEmpty()) {
            // The title quotes the query when there is one, and the box always offers a "Clear
            // search" button.
            linearLayout.addView(scanHomeScreen.buildEmptyState(2131165369, idCardGradient, scanHomeScreen.searchQuery.isEmpty() ? "Nothing here" : TextJoin.join(new StringBuilder("Nothing matches \""), scanHomeScreen.searchQuery, "\""), "Try part of the name, or a date like \"4 Dec\".", "Clear search"));
            return;
        }
        // Null before the first row, so the first header gets a 6dp top gap and later headers get
        // 14dp.
        String lastSection = null;
        for (Integer num : matches) {
            int idx = num.intValue();
            ScanItem item = scanHomeScreen.scans.get(idx);
            // Rows are grouped under a header telling how recent the scan is.
            String section = "Older";
            if (item.timestamp > 0) {
                Calendar today = Calendar.getInstance();
                Calendar when = Calendar.getInstance();
                when.setTimeInMillis(item.timestamp);
                // dayStart is local midnight at the start of today.
                Calendar dayStart = (Calendar) today.clone();
                dayStart.set(Calendar.HOUR_OF_DAY, 0);
                dayStart.set(Calendar.MINUTE, 0);
                dayStart.set(Calendar.SECOND, 0);
                dayStart.set(Calendar.MILLISECOND, 0);
                long start = dayStart.getTimeInMillis();
                if (item.timestamp >= start) {
                    section = "Today";
                } else if (item.timestamp >= start - 86400000L) {
                    section = "Yesterday";
                } else if (item.timestamp >= start - 518400000L) {
                    section = "This week";
                } else if (when.get(Calendar.YEAR) == today.get(Calendar.YEAR) && when.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                    section = "This month";
                }
            }
            // A header is added whenever a row's section differs from the previous row's, so the
            // order of scans decides the grouping. In an unsorted list, the same header can appear
            // more than once.
            if (!section.equals(lastSection)) {
                TextView header = createTextView(scanHomeScreen.context, section.toUpperCase(Locale.ROOT), 11.5f, getHintColor(), true);
                header.setLetterSpacing(0.08f);
                setDpMargins(header, 6, lastSection == null ? 6 : 14, 6, 8);
                linearLayout.addView(header);
                lastSection = section;
            }
            LinearLayout row = createRow(scanHomeScreen.context);
            row.setPadding(dpToPx(scanHomeScreen.context, 10.0f), dpToPx(scanHomeScreen.context, 10.0f), dpToPx(scanHomeScreen.context, 4.0f), dpToPx(scanHomeScreen.context, 10.0f));
            row.setBackground(createCard(scanHomeScreen.context, 18.0f));
            applyRipple(row, createRipple(18.0f));
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
            rowLp.bottomMargin = dpToPx(scanHomeScreen.context, 10.0f);
            row.setLayoutParams(rowLp);
            FrameLayout thumbFrame = new FrameLayout(scanHomeScreen.context);
            // The thumbnail sits on a white rounded frame whose border colour depends on the
            // theme, and the 1dp padding on the next line leaves that border visible around the
            // image.
            thumbFrame.setBackground(roundedDrawable(scanHomeScreen.context, -1, isDarkMode(scanHomeScreen.context) ? 872415231 : 436207616, 8.0f));
            thumbFrame.setPadding(dpToPx(scanHomeScreen.context, 1.0f), dpToPx(scanHomeScreen.context, 1.0f), dpToPx(scanHomeScreen.context, 1.0f), dpToPx(scanHomeScreen.context, 1.0f));
            ImageView thumbView = new ImageView(scanHomeScreen.context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without a bitmap, the row shows a tinted app icon that is centred and left
            // uncropped, instead of a cropped picture.
            if (item.thumbnail != null) {
                thumbView.setImageBitmap(item.thumbnail);
            } else {
                thumbView.setImageResource(2131165353);
                thumbView.setColorFilter(-4872307);
                thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            thumbFrame.addView(thumbView, new FrameLayout.LayoutParams(-1, -1));
            // The frame is clipped to the outline that the provider returns, which keeps the image
            // inside that shape.
            thumbFrame.setClipToOutline(true);
            thumbFrame.setOutlineProvider(new ThumbnailOutline(1, scanHomeScreen));
            row.addView(thumbFrame, new LinearLayout.LayoutParams(dpToPx(scanHomeScreen.context, 46.0f), dpToPx(scanHomeScreen.context, 60.0f)));
            row.addView(createSpacer(scanHomeScreen.context, 12));
            LinearLayout textColumn = createColumn(scanHomeScreen.context);
            TextView nameLabel = createTextView(scanHomeScreen.context, item.label, 15.0f, getTextColor(), true);
            nameLabel.setSingleLine(true);
            nameLabel.setEllipsize(TextUtils.TruncateAt.END);
            textColumn.addView(nameLabel);
            TextView fileLabel = createTextView(scanHomeScreen.context, item.subtitle, 12.5f, getHintColor(), false);
            setDpMargins(fileLabel, 0, 1, 0, 0);
            textColumn.addView(fileLabel);
            // Transfer status pill; unknown states show nothing.
            TextView statusLabel = null;
            String statusText = null;
            int statusColor = 0;
            if (item.sentState != null && !item.sentState.isEmpty()) {
                // "sending", "waiting" and "failed" match as prefixes, so extra text after them
                // still counts; "done" must match exactly. Any other text leaves statusText null,
                // and no pill is added.
                if (item.sentState.startsWith("sending")) {
                    statusColor = ColorRes.getColor(scanHomeScreen.context, 2131034137);
                    statusText = "Sending to computer…";
                } else if (item.sentState.startsWith("waiting")) {
                    statusColor = ColorRes.getColor(scanHomeScreen.context, 2131034141);
                    statusText = "Sent · waiting for the computer";
                } else if (item.sentState.equals("done")) {
                    statusColor = ColorRes.getColor(scanHomeScreen.context, 2131034223);
                    statusText = "✓ On computer";
                } else if (item.sentState.startsWith("failed")) {
                    statusColor = ColorRes.getColor(scanHomeScreen.context, 2131034141);
                    statusText = "Not sent yet";
                }
            }
            if (statusText != null) {
                statusLabel = createTextView(scanHomeScreen.context, statusText, 12.0f, statusColor, true);
                statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
                statusLabel.setPadding(dpToPx(scanHomeScreen.context, 9.0f), dpToPx(scanHomeScreen.context, 3.0f), dpToPx(scanHomeScreen.context, 9.0f), dpToPx(scanHomeScreen.context, 4.0f));
                GradientDrawable pillBg = new GradientDrawable();
                // Masking with 0xFFFFFF keeps only the status colour's RGB. A theme-dependent
                // alpha is then ORed in for the fill and a fixed alpha for the 1dp stroke, so the
                // pill is a translucent tint of the text colour.
                int rgb = statusColor & 16777215;
                pillBg.setColor((isDarkMode(scanHomeScreen.context) ? 855638016 : 603979776) | rgb);
                pillBg.setCornerRadius(dpToPx(scanHomeScreen.context, 20.0f));
                pillBg.setStroke(dpToPx(scanHomeScreen.context, 1.0f), rgb | 1073741824);
                statusLabel.setBackground(pillBg);
            }
            if (statusLabel != null) {
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-2, -2);
                dlp.topMargin = dpToPx(scanHomeScreen.context, 7.0f);
                textColumn.addView(statusLabel, dlp);
            }
            row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
            ImageView moreBtn = createTintedIcon(scanHomeScreen.context, 2131165360, getMutedColor(), 24);
            moreBtn.setPadding(dpToPx(scanHomeScreen.context, 10.0f), dpToPx(scanHomeScreen.context, 10.0f), dpToPx(scanHomeScreen.context, 10.0f), dpToPx(scanHomeScreen.context, 10.0f));
            moreBtn.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(scanHomeScreen.context, 44.0f), dpToPx(scanHomeScreen.context, 44.0f)));
            moreBtn.setBackground(createRipple(22.0f));
            moreBtn.setContentDescription("More options for " + item.label);
            // The more button and the row both carry idx, with codes 0 and 1, and the long-press
            // listener also gets the more button so it can work from that view.
            moreBtn.setOnClickListener(new ItemClickListener(scanHomeScreen, idx, 0));
            row.addView(moreBtn);
            row.setOnClickListener(new ItemClickListener(scanHomeScreen, idx, 1));
            row.setOnLongClickListener(new ItemLongClickListener(scanHomeScreen, moreBtn, idx));
            linearLayout.addView(row);
        }
    }

    /**
     * Builds a centred card with an icon badge, a title and a body. grad needs two entries. A null
     * buttonLabel leaves out the button. When a button is present, it always sends
     * ScanClickListener code 0, whatever its label says.
     */
    public final LinearLayout buildEmptyState(int icon, int[] grad, String title, String body, String buttonLabel) {
        LinearLayout box = createColumn(this.context);
        // The column's children are centred across it, and the text inside each label is centred.
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dpToPx(this.context, 20.0f), dpToPx(this.context, 24.0f), dpToPx(this.context, 20.0f), dpToPx(this.context, 24.0f));
        box.setBackground(createCard(this.context, 22.0f));
        box.addView(createIconBadge(this.context, icon, grad[0], grad[1], 44, 22));
        TextView head = createTextView(this.context, title, 15.5f, getTextColor(), true);
        head.setGravity(Gravity.CENTER);
        setDpMargins(head, 0, 12, 0, 4);
        box.addView(head);
        TextView sub = createTextView(this.context, body, 13.0f, getMutedColor(), false);
        sub.setGravity(Gravity.CENTER);
        box.addView(sub);
        if (buttonLabel != null) {
            TextView btn = makeButton(buttonLabel, false);
            btn.setOnClickListener(new ScanClickListener(this, 0));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
            lp2.topMargin = dpToPx(this.context, 14.0f);
            box.addView(btn, lp2);
        }
        return box;
    }

    /**
     * A filled button gets white text on the same gradient as the scan card; an outline button
     * uses the card background. It has no click listener, so callers attach their own.
     */
    public final TextView makeButton(String label, boolean filled) {
        TextView btn = createTextView(this.context, label, 15.0f, filled ? -1 : getTextColor(), true);
        btn.setGravity(Gravity.CENTER);
        btn.setBackground(filled ? createGradient(this.context, -218136250, -254199778, 16.0f) : createCard(this.context, 16.0f));
        btn.setPadding(dpToPx(this.context, 18.0f), dpToPx(this.context, 12.0f), dpToPx(this.context, 18.0f), dpToPx(this.context, 12.0f));
        btn.setMinHeight(dpToPx(this.context, 46.0f));
        btn.setClickable(true);
        btn.setFocusable(true);
        applyRipple(btn, createRipple(16.0f));
        return btn;
    }

    /**
     * The colour is looked up through ColorRes.getColor on every call rather than cached.
     */
    public final int getTextColor() {
        return ColorRes.getColor(this.context, 2131034228);
    }

    public final int getMutedColor() {
        return ColorRes.getColor(this.context, 2131034229);
    }

    public final int getHintColor() {
        return ColorRes.getColor(this.context, 2131034230);
    }

    /**
     * The rounded shape is used only as the ripple's mask, and the content is null. The ripple is
     * therefore drawn only inside a rectangle with the given corner radius, in a lighter or darker
     * colour depending on the theme.
     */
    public final RippleDrawable createRipple(float radius) {
        return new RippleDrawable(ColorStateList.valueOf(isDarkMode(this.context) ? 872415231 : 520093696), null, roundedDrawable(this.context, -1, 0, radius));
    }

    /**
     * Judging by its texts, state 0 means not linked, 1 means linked and 2 means the computer page
     * is closed. Any other value gets the state-0 texts but also a status dot and only the Unlink
     * button, because those branches test for "not 0".
     */
    public final void buildLinkCard(int state) {
        LinearLayout box = this.linkContainer;
        // The holder is cleared first, so repeated calls replace the card instead of stacking
        // cards.
        box.removeAllViews();
        Context context = this.context;
        LinearLayout card = createColumn(context);
        card.setPadding(dpToPx(context, 14.0f), dpToPx(context, 14.0f), dpToPx(context, 14.0f), dpToPx(context, 14.0f));
        card.setBackground(createCard(context, 22.0f));
        LinearLayout row = createRow(context);
        // State 2 swaps the badge to emptyGradient, and every other state uses linkGradient.
        int[] linkGradient2 = state == 2 ? emptyGradient : linkGradient;
        row.addView(createIconBadge(this.context, 2131165351, linkGradient2[0], linkGradient2[1], 42, 21));
        row.addView(createSpacer(context, 12));
        LinearLayout textStack = createColumn(context);
        String linkLabel = state == 1 ? "Linked to computer" : state == 2 ? "Computer page is closed" : "Send scans to a computer";
        String linkHelp = state == 1 ? "New scans download on the computer as soon as you save them." : state == 2 ? "Open northwindlabs.example/scan and link again. Your scans are still here." : "Open northwindlabs.example/scan on the computer, then scan the code on that page.";
        LinearLayout head = createRow(context);
        head.addView(createTextView(context, linkLabel, 15.5f, getTextColor(), true));
        if (state != 0) {
            View dot = new View(context);
            // A 9dp square with 5dp corners draws as a circle; it takes one colour resource for
            // state 1 and another for every other non-zero state.
            dot.setBackground(roundedDrawable(context, ColorRes.getColor(context, state == 1 ? 2131034223 : 2131034141), 0, 5.0f));
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(dpToPx(context, 9.0f), dpToPx(context, 9.0f));
            dp.leftMargin = dpToPx(context, 8.0f);
            head.addView(dot, dp);
        }
        textStack.addView(head);
        TextView sub = createTextView(context, linkHelp, 13.0f, getMutedColor(), false);
        setDpMargins(sub, 0, 3, 0, 0);
        textStack.addView(sub);
        row.addView(textStack, new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(row);
        LinearLayout actions = createRow(context);
        setDpMargins(actions, 0, 12, 0, 0);
        if (state == 0) {
            TextView link = makeButton("Link to computer", false);
            link.setCompoundDrawablePadding(dpToPx(context, 8.0f));
            // The drawable may be missing, in which case the button simply has no icon. mutate
            // keeps the tint from changing other users of the same drawable. setBounds is needed
            // because setCompoundDrawables draws with the bounds already set.
            Drawable icon = y.a_2.b(context, 2131165367);
            if (icon != null) {
                Drawable arrow = icon.mutate();
                arrow.setBounds(0, 0, dpToPx(context, 20.0f), dpToPx(context, 20.0f));
                arrow.setTint(getMutedColor());
                link.setCompoundDrawables(arrow, null, null, null);
            }
            link.setOnClickListener(new ScanClickListener(this, 1));
            actions.addView(link, new LinearLayout.LayoutParams(-1, -2));
        } else {
            // In state 2, "Link again" and "Unlink" share the row equally through weight 1. In
            // state 1, Unlink alone wraps its text.
            if (state == 2) {
                TextView refresh = makeButton("Link again", true);
                refresh.setOnClickListener(new ScanClickListener(this, 2));
                actions.addView(refresh, new LinearLayout.LayoutParams(0, -2, 1.0f));
                actions.addView(createSpacer(context, 10));
            }
            TextView unlink = makeButton("Unlink", false);
            unlink.setOnClickListener(new ScanClickListener(this, 3));
            actions.addView(unlink, state == 2 ? new LinearLayout.LayoutParams(0, -2, 1.0f) : new LinearLayout.LayoutParams(-2, -2));
        }
        card.addView(actions);
        box.addView(card);
    }

    /**
     * Builds one shortcut card. The 132dp minimum height keeps both cards in the row at least that
     * tall even when their text is short. The caller supplies the click listener, which the card
     * uses as is.
     */
    public final LinearLayout buildIntroCard(int icon, int[] grad, String title, String desc, View.OnClickListener listener) {
        Context context = this.context;
        LinearLayout card = createColumn(context);
        card.setPadding(dpToPx(context, 14.0f), dpToPx(context, 14.0f), dpToPx(context, 14.0f), dpToPx(context, 16.0f));
        card.setBackground(createCard(context, 22.0f));
        card.setMinimumHeight(dpToPx(context, 132.0f));
        card.addView(createIconBadge(this.context, icon, grad[0], grad[1], 42, 21));
        TextView head = createTextView(context, title, 16.0f, getTextColor(), true);
        setDpMargins(head, 0, 14, 0, 2);
        card.addView(head);
        card.addView(createTextView(context, desc, 12.5f, getMutedColor(), false));
        card.setClickable(true);
        card.setFocusable(true);
        applyRipple(card, createRipple(22.0f));
        card.setContentDescription(title);
        card.setOnClickListener(listener);
        return card;
    }
}
